package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import localserver.EtlEventsHandler;
import localserver.LocalServers;
import net.vallara.AcbSdk;
import net.vallara.etl.AdsContext;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.etl.AcbExecutors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScratchCore3Test {
    @Test
    public void t() throws Exception {
        ShadowLog.stream = System.out;
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        AcbSdk.getInstance().initialize(app, null, new AcbSdk.DeviceIdProvider() {
            public String getOaid() { return "oaid-1"; }
            public String getCustomerUserId() { return "user-1"; }
            public String getStore() { return ""; }
            public String getChannel() { return "toutiao"; }
        });
        for (int i = 0; i < 100; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("CFG " + AcbSdk.getAppContext().getConfigJson().substring(0, 200));
        AcbExecutors.getInstance().getHandler().post(new Runnable() { public void run() { System.out.println("BG RUNS"); 
            try { Class.forName("net.vallara.etl.EtlParamsUtils").getMethod("reportDeviceInfo"); } catch (Exception e) {}
        }});
        Thread.sleep(500);
        System.out.println("EVENTS " + EtlEventsHandler.ETL_EVENTS.size());
    }
}
