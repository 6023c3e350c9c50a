/*
 * Wraps suspend calls to MyService so each result reaches observers through its own
 * MutableLiveData instead of a return value. Each method makes one service call and posts the
 * response body, or null when the call throws. Callers must run the methods from a coroutine and
 * observe the matching field. fetchUserRecords is the only method that also touches the UI: it
 * shows a toast from the supplied context on timeouts and other exceptions.
 */
package repository

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.taltanor.model.Gurr
import com.taltanor.model.Lrn
import com.taltanor.model.Lrp
import com.taltanor.model.RTok
import com.taltanor.model.Rewn
import com.taltanor.model.RewnL
import com.taltanor.model.VUFlag
import com.taltanor.services.MyService
import com.taltanor.ui.activity.WVAct
import java.net.SocketTimeoutException
import retrofit2.HttpException

// Repository that calls MyService and posts the response bodies to LiveData
class UserRepository(val service: MyService) {

    // LiveData hooks for observing API responses
    val validateResult = MutableLiveData<VUFlag>()
    /**
     * randomValue has the same VUFlag type as validateResult but is fed only by fetchRandomValue,
     * so the two results never mix.
     */
    val randomValue = MutableLiveData<VUFlag>()
    val refreshToken = MutableLiveData<RTok>()
    val userRecords = MutableLiveData<Gurr>()
    val logoutResult = MutableLiveData<Lrp>()
    /**
     * Both logout methods call the same appLogout endpoint, and the separate LiveData fields let
     * different observers react to each call.
     */
    val logoutSecondaryResult = MutableLiveData<Lrp>()

    // Second logout call; posts its result to logoutSecondaryResult
    suspend fun logoutSecondary(nKey: String, hKey: String, authorization: String) {
        try {
            val response = service.appLogout(nKey, hKey, authorization)
            // postValue can be called off the main thread; if several posts arrive before the main
            // thread runs, observers see only the last value.
            logoutSecondaryResult.postValue(response.body())
        } catch (e: HttpException) {
            // Errors are logged and null is posted, so observers learn that the call failed.
            e.printStackTrace()
            logoutSecondaryResult.postValue(null)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            logoutSecondaryResult.postValue(null)
        } catch (e: Exception) {
            // The general Exception catch comes last so the narrower clauses match first, though
            // every branch ends the same way.
            e.printStackTrace()
            logoutSecondaryResult.postValue(null)
        }
    }

    // Logout call; posts its result to logoutResult
    suspend fun logout(nKey: String, hKey: String, authorization: String) {
        try {
            val response = service.appLogout(nKey, hKey, authorization)
            logoutResult.postValue(response.body())
        } catch (e: HttpException) {
            e.printStackTrace()
            logoutResult.postValue(null)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            logoutResult.postValue(null)
        } catch (e: Exception) {
            e.printStackTrace()
            logoutResult.postValue(null)
        }
    }

    // Fetches a random value; the activity is not used
    suspend fun fetchRandomValue(activity: WVAct, nKey: String, hKey: String, requestBody: Lrn) {
        try {
            val response = service.getRandomValue(nKey, hKey, requestBody)
            // A single catch covers every failure here and gives the same null result as the other
            // methods.
            randomValue.postValue(response.body())
        } catch (e: Exception) {
            e.printStackTrace()
            randomValue.postValue(null)
        }
    }

    // Requests a refreshed token
    suspend fun refreshToken(nKey: String, hKey: String, key: String, authorization: String, body: RewnL) {
        try {
            // The extra key argument goes only to getRefreshToken, together with the authorization
            // value and the body.
            val response = service.getRefreshToken(nKey, hKey, key, authorization, body)
            // Observers get the new token here. On any failure null is posted.
            refreshToken.postValue(response.body())
        } catch (e: HttpException) {
            e.printStackTrace()
            refreshToken.postValue(null)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            refreshToken.postValue(null)
        } catch (e: Exception) {
            e.printStackTrace()
            refreshToken.postValue(null)
        }
    }

    // Fetches user records; on network errors shows a toast and clears the result
    suspend fun fetchUserRecords(context: Context, nKey: String, hKey: String, authorization: String, requestBody: Rewn?) {
        try {
            val response = service.getUserRecords(nKey, hKey, authorization, requestBody)
            userRecords.postValue(response.body())
        } catch (e: HttpException) {
            e.printStackTrace()
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            // The same connectivity message is shown for a timeout and for any other exception.
            Toast.makeText(context, "Please check your internet connection and try again.", Toast.LENGTH_LONG).show()
            // Unlike postValue, setValue updates the value at once and expects to run on the main
            // thread.
            userRecords.setValue(null)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Please check your internet connection and try again.", Toast.LENGTH_LONG).show()
            userRecords.setValue(null)
        }
    }

    // Validates the user with the server
    suspend fun validateUser(nKey: String, hKey: String, requestBody: Lrn) {
        try {
            val response = service.validateUser(nKey, hKey, requestBody)
            // Observers of validateResult get the server's VUFlag body here, or null from the
            // catch branches below.
            validateResult.postValue(response.body())
        } catch (e: HttpException) {
            e.printStackTrace()
            validateResult.postValue(null)
        } catch (e: SocketTimeoutException) {
            e.printStackTrace()
            validateResult.postValue(null)
        } catch (e: Exception) {
            e.printStackTrace()
            validateResult.postValue(null)
        }
    }
}
