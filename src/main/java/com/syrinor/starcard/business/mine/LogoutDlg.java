/*
 * Sign-out confirmation on dlg_logout: the cancel button only closes the dialog, the confirm
 * button clears the stored user and puts LoginActivity in place of the current activity.
 */
package com.syrinor.starcard.business.mine;

import android.app.Activity;
import android.view.View;

import com.syrinor.starcard.R;
import com.syrinor.starcard.base.AbsBaseDlg;
import com.syrinor.starcard.base.BaseActivity;
import com.syrinor.starcard.business.launch.LoginActivity;
import com.syrinor.starcard.global.App;

/**
 * Asks before signing out. Confirm forgets the user and opens sign-in in place of the screen.
 */
public class LogoutDlg extends AbsBaseDlg {
    private final Activity activity;

    public LogoutDlg(Activity activity) {
        super(activity);
        // super() has already run initData, but the click listeners read this field only when
        // tapped, after it is set.
        this.activity = activity;
    }

    @Override
    protected int getLayout() {
        return R.layout.dlg_logout;
    }

    @Override
    protected void initData() {
        super.initData();
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the switch, so the new screen already finds no stored user.
                App.getInstance().logout();
                dialog.dismiss();
                // KEY_OPEN_BACK false makes LoginActivity open MainActivity after the next sign-in
                // instead of just closing.
                BaseActivity.launchWithFinishSelf(activity, LoginActivity.KEY_OPEN_BACK, false, LoginActivity.class);
            }
        });
    }
}
