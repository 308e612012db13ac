// Plain stand-in for the elderly-care SDK's screen (not served): shows whom it was opened for.
package homeland.wanda.com.kehulibrary;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SDKMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("养老服务 " + getIntent().getStringExtra("idCard"));
        setContentView(text);
    }
}
