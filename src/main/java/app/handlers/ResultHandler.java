/*
 * Observes the reply to SIAct's user check or to SUAct's sign-up request and moves the screen on.
 * The type given at construction decides both how activity is cast and how each reply is cast, so
 * a handler has to be built with the activity that matches its type. Each reply first detaches the
 * screen's loading view. A resultFlag of 1 then starts the OTP screen with the extras it reads,
 * and any other flag shows the server's message on the form's snackbar anchor.
 */
package app.handlers;

import android.content.Intent;

import androidx.lifecycle.Observer;

import com.taltanor.model.Sur;
import com.taltanor.model.VUFlag;
import com.taltanor.ui.activity.OTPAct;
import com.taltanor.ui.activity.OTPSignInAct;
import com.taltanor.ui.activity.SIAct;
import com.taltanor.ui.activity.SUAct;

import util.AppUtils;

/**
 * Type 1 takes SIAct's VUFlag from ValidateUser, any other type SUAct's Sur from
 * SignUpRegistration. Flag 1 opens the OTP screen with what it needs; otherwise the server's
 * message shows. A failed request comes as null and only detaches the loading view.
 */
public final class ResultHandler implements Observer {
    public final Object activity;
    public final int type;

    public ResultHandler(Object activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onChanged(Object obj) {
        if (obj == null) {
            if (type == 1) ((SIAct) activity).detachView(); else ((SUAct) activity).detachView();
            return;
        }
        if (type == 1) {
            SIAct act = (SIAct) activity;
            VUFlag flag = (VUFlag) obj;
            act.detachView();
            if (flag.getResultFlag() == 1) {
                // USER_ID is read from the form's input when the reply arrives, trimmed, so an
                // edit made while the request runs changes the id handed to the OTP screen.
                act.startActivity(new Intent(act, OTPSignInAct.class)
                        .putExtra("USER_ID", act.getBinding().lrnInput.getText().toString().trim())
                        .putExtra("PVALUE", flag.getResult().getPvalue())
                        .putExtra("EMAIL", flag.getResult().getEmail())
                        .putExtra("MOBILE", flag.getResult().getMobile()));
            } else {
                AppUtils.showMessage(act.getBinding().snackbarAnchor, flag.getMessage());
            }
        } else {
            SUAct act = (SUAct) activity;
            Sur reply = (Sur) obj;
            act.detachView();
            if (reply.getResultFlag() == 1) {
                // NAME likewise comes from the form at reply time, while e-mail, mobile and PVALUE
                // come from the server's reply.
                act.startActivity(new Intent(act, OTPAct.class)
                        .putExtra("NAME", act.getBinding().nameInput.getText().toString().trim())
                        .putExtra("EMAIL", reply.getResult().getUserEmail())
                        .putExtra("MOBILE", reply.getResult().getUserMobileNo())
                        .putExtra("PVALUE", reply.getResult().getPvalue()));
            } else {
                AppUtils.showMessage(act.getBinding().snackbarAnchor, reply.getMessage());
            }
        }
    }
}
