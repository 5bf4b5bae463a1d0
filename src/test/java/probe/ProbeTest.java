package probe;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.mapbox.mapboxsdk"})
public class ProbeTest {
    @Test
    public void probe() {
        Mapbox.getInstance(RuntimeEnvironment.getApplication(), "pk.test");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mv = new MapView(a);
        a.setContentView(mv);
        mv.onCreate(null);
        mv.onStart();
        mv.onResume();
        final MapboxMap[] got = new MapboxMap[1];
        mv.getMapAsync(m -> got[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MAP " + got[0]);
    }
}
