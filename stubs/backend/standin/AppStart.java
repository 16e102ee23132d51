// The start command: runs the app on the Robolectric host (no device here), prints its first screen
// and draws it to target/screens/start.png.
//   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.account=A -Dstart.password=P]
// With start.account set, it signs in on the login screen and shows Home.
package standin;

import android.widget.CheckBox;
import android.widget.EditText;

import com.branovan.airfaceclient.HomeActivity;
import com.branovan.airfaceclient.LoginActivity;
import com.branovan.airfaceclient.R;
import com.branovan.airfaceclient.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        Host.launch();
        Host.runUntil(() -> !(Host.top() instanceof SplashActivity), 15000);
        String account = System.getProperty("start.account");
        if (account != null && Host.top() instanceof LoginActivity) {
            ((EditText) Host.find(R.id.et_account)).setText(account);
            ((EditText) Host.find(R.id.et_password)).setText(System.getProperty("start.password", ""));
            ((CheckBox) Host.find(R.id.cb_agreement)).setChecked(true);
            Host.click(R.id.btn_login);
            Host.runUntil(() -> Host.top() instanceof HomeActivity, 15000);
            Host.run(2000);
        }
        Host.screen();
        System.out.println("PNG: " + Host.png("start"));
    }
}
