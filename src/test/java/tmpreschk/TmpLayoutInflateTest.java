package tmpreschk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dorvatro.bt600.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class TmpLayoutInflateTest {
    @Test
    public void inflateAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        LayoutInflater inf = LayoutInflater.from(a);
        for (Field f : R.layout.class.getFields()) {
            View v = inf.inflate(f.getInt(null), null);
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            System.out.println("OK " + f.getName() + " " + v.getMeasuredHeight());
        }
        Dialog d = new Dialog(a, R.style.MyDialog);
        d.setContentView(R.layout.settime_dialog);
        d.show();
        NumberPicker np = (NumberPicker) d.findViewById(R.id.htime);
        System.out.println("child1 " + np.getChildAt(1));
        assertTrue(np.getChildAt(1) instanceof EditText);
        System.out.println("strings " + a.getString(R.string.Probehead) + "|" + a.getString(R.string.outcut));
    }
}
