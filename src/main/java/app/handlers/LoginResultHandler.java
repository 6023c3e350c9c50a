/*
 * Observes PLAct's LiveData values and applies them to that activity, and type decides what each
 * value is: 0 is a Gurr response with user details and a site list, 1 is an Lrp logout response,
 * and any other number is an RTok token refresh. A good Gurr fills the site list and header texts.
 * Error code 110 instead launches GetRefreshTokenCoroutine, and a good RTok stores both tokens and
 * calls the view model's renew. Logout and a refused refresh blank the stored login values and
 * restart at SIAct. Most endings call activity.detachView, but the 110 branch and the renew branch
 * do not.
 */
package app.handlers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.UserListAdapter;
import app.binding.ListPageBinding;
import app.util.PrefsManager;
import app.viewmodel.GetRefreshTokenCoroutine;
import app.viewmodel.LoginViewModel;

import com.taltanor.R;
import com.taltanor.model.Gurr;
import com.taltanor.model.Lrp;
import com.taltanor.model.RTok;
import com.taltanor.model.Rewn;
import com.taltanor.model.RewnL;
import com.taltanor.model.Rse;
import com.taltanor.ui.activity.PLAct;
import com.taltanor.ui.activity.SIAct;

import coroutines.CoroutineLauncher;
import util.AppUtils;

import java.util.ArrayList;

public final class LoginResultHandler implements Observer {
    /**
     * Fixed at construction, so one instance only ever handles one response type, and each
     * LiveData needs its own instance.
     */
    public final int type;
    public final PLAct activity;

    public LoginResultHandler(PLAct activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (type) {
            case 0: {
                // The cast assumes this observer is registered on a LiveData of Gurr. A null value
                // passes the cast and reaches the final else, which only detaches the view.
                Gurr response = (Gurr) obj;
                if (response != null) {
                    // A resultFlag of 1 fills the screen; any other flag falls through to the
                    // error-code checks below.
                    if (response.getResultFlag() == 1) {
                        // An exception while filling the views is printed and dropped, and the
                        // detachView call at the end of this block is then skipped.
                        try {
                            ArrayList<Rse> result = response.getResult();
                            // The list is stored on the activity before the empty check, so
                            // activity.sites holds this result even when it is empty.
                            activity.sites = result;
                            // With an empty result the adapter is dropped, so rows from an earlier
                            // load go too.
                            if (!result.isEmpty()) {
                                UserListAdapter userListAdapter = new UserListAdapter(activity, result);
                                ListPageBinding binding = activity.binding;
                                if (binding != null) {
                                    RecyclerView recyclerView = binding.recyclerView;
                                    if (recyclerView != null) {
                                        recyclerView.setAdapter(userListAdapter);
                                    }
                                }
                                // The binding is read again before each view step, so each step
                                // skips on its own when the binding or its view is null.
                                binding = activity.binding;
                                if (binding != null) {
                                    RecyclerView recyclerView = binding.recyclerView;
                                    if (recyclerView != null) {
                                        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                                    }
                                }
                            } else if (activity.binding != null && activity.binding.recyclerView != null) {
                                activity.binding.recyclerView.setAdapter(null);
                            }
                            // tag is set to the mobile number on every successful load, whatever
                            // the number of sites.
                            activity.tag = response.getUserMobileNo();
                            ListPageBinding binding = activity.binding;
                            if (binding != null) {
                                // The user name goes to countText, the email to titleText and the
                                // mobile number to subtitleText.
                                TextView textView = binding.countText;
                                if (textView != null) {
                                    textView.setText(response.getUserName());
                                }
                            }
                            binding = activity.binding;
                            if (binding != null) {
                                TextView textView = binding.titleText;
                                if (textView != null) {
                                    textView.setText(response.getUserEmail());
                                }
                            }
                            binding = activity.binding;
                            if (binding != null) {
                                TextView textView = binding.subtitleText;
                                if (textView != null) {
                                    textView.setText(response.getUserMobileNo());
                                }
                            }
                            // This is the list just stored, so its size is the result's size. For
                            // example, four sites make 4 > 3 true.
                            ArrayList<Rse> userList = activity.sites;
                            // labelTwo is shown only with four or more sites; three or fewer hide it.
                            if (userList.size() > 3) {
                                binding = activity.binding;
                                if (binding != null) {
                                    View view = binding.labelTwo;
                                    if (view != null) {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                binding = activity.binding;
                                if (binding != null) {
                                    View view = binding.labelTwo;
                                    if (view != null) {
                                        view.setVisibility(View.GONE);
                                    }
                                }
                            }
                            // detachView is the last step inside the try, so it runs only when
                            // every view update before it succeeded.
                            activity.detachView();
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    } else {
                        // Error code 110 starts a token refresh with the stored refresh token.
                        if (response.getErrorCode() == 110) {
                            // Latitude and longitude are joined by a pipe; for example, 12.5 and
                            // 77.25 give "12.5|77.25".
                            String location = activity.latitude + "|" + activity.longitude;
                            RewnL refreshTokenRequest = new RewnL(location);
                            SharedPreferences sp = PrefsManager.getInstance(activity).prefs;
                            // Both values come from the same preferences that the RTok branch
                            // below writes, so a successful refresh changes what the next 110
                            // response sends.
                            String token = sp.getString("TOKEN", "");
                            String refreshToken = sp.getString("REFRESH_TOKEN", "");
                            String authorization = "Bearer " + token;
                            // hKey is AppUtils.hash of nKey with a fixed suffix appended, and both
                            // keys are passed along with the refresh request.
                            String nKey = AppUtils.nKey();
                            String hKey = AppUtils.hash(nKey + "YOUR_HASH_SALT");
                            if (refreshToken != null) {
                                LoginViewModel viewModel = activity.getViewModel();
                                // The coroutine runs in LoginViewModel's viewModelScope, so it is
                                // cancelled if that view model is cleared. No detachView is called
                                // on this path.
                                CoroutineLauncher.launch(ViewModelKt.getViewModelScope(viewModel), new GetRefreshTokenCoroutine(viewModel, nKey, hKey, refreshToken, authorization, refreshTokenRequest, null));
                            }
                        } else {
                            // Any other error code detaches the view and shows the server message,
                            // if there is one, as a long toast.
                            activity.detachView();
                            if (response.getMessage() != null) {
                                Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    activity.detachView();
                }
                return;
            }
            case 1: {
                // Any non-null Lrp is handled as a completed logout, whatever its result flag.
                Lrp logoutResponse = (Lrp) obj;
                if (logoutResponse != null) {
                    activity.detachView();
                    PrefsManager prefsManager = PrefsManager.getInstance(activity);
                    // Stored values are replaced with blanks rather than removed, so later reads
                    // that use an empty default cannot tell them from missing keys.
                    prefsManager.put("Login_status", "");
                    prefsManager.put("USER_LAT", "");
                    prefsManager.put("USER_LONG", "");
                    prefsManager.put("TOKEN", "");
                    prefsManager.put("USER_ID", "");
                    Toast.makeText(activity, activity.getString(R.string.app_logout), Toast.LENGTH_LONG).show();
                    // SIAct is started before finish, so the user lands on it when this activity
                    // closes.
                    activity.startActivity(new Intent(activity, SIAct.class));
                    activity.finish();
                } else {
                    activity.detachView();
                }
                return;
            }
            default: {
                // A null RTok goes to the last else. Otherwise the result flag decides between
                // renewing and logging out.
                RTok tokenResponse = (RTok) obj;
                if (tokenResponse != null) {
                    if (tokenResponse.getResultFlag() == 1) {
                        // If the flag is 1 but either token is null, the request ends here.
                        if (tokenResponse.getToken() != null && tokenResponse.getRefreshToken() != null) {
                            PrefsManager prefsManager = PrefsManager.getInstance(activity);
                            // The new tokens are saved before renew is called, so any later read
                            // of TOKEN sees the refreshed value.
                            prefsManager.put("TOKEN", tokenResponse.getToken());
                            prefsManager.put("REFRESH_TOKEN", tokenResponse.getRefreshToken());
                            String nKey = AppUtils.nKey();
                            String hKey = AppUtils.hash(nKey + "YOUR_HASH_SALT");
                            String location = activity.latitude + "|" + activity.longitude;
                            String userId = prefsManager.prefs.getString("USER_ID", "");
                            Rewn renewRequest = new Rewn(userId, location);
                            // renew gets the fresh token directly rather than rereading it from
                            // preferences, and this path leaves the view attached.
                            activity.getViewModel().renew(activity, nKey, hKey, tokenResponse.getToken(), renewRequest);
                        } else {
                            activity.detachView();
                        }
                    } else {
                        // A flag other than 1 is handled as a failed authorisation: the session
                        // values are blanked and the user returns to SIAct with the auth_failed
                        // message.
                        activity.detachView();
                        PrefsManager prefsManager = PrefsManager.getInstance(activity);
                        prefsManager.put("Login_status", "");
                        prefsManager.put("USER_LAT", "");
                        prefsManager.put("USER_LONG", "");
                        prefsManager.put("TOKEN", "");
                        prefsManager.put("USER_ID", "");
                        Toast.makeText(activity, activity.getString(R.string.auth_failed), Toast.LENGTH_LONG).show();
                        activity.startActivity(new Intent(activity, SIAct.class));
                        activity.finish();
                    }
                } else {
                    // A failed refresh posts null: the view is detached and no message shows.
                    activity.detachView();
                }
                return;
            }
        }
    }
}
