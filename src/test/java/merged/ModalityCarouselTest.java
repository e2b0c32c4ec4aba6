package merged;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapters.ModalityAdapter;
import br.com.ralratro.mobitsplaza.ConhecaFidelidadeActivity;
import br.com.ralratro.mobitsplaza.LoginFidelidadeActivity;
import br.com.ralratro.mobitsplaza.ancar.shoppingmetroitaquera.R;
import stubs.host.AppDriver;
import stubs.server.MallServer;
import testing.Servers;

/**
 * A tap on the loyalty programme's modality carousel (ActionCallback's onItemClick default, the
 * "get to know" screen's list listener) selects that modality and lists its coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class ModalityCarouselTest {

    private static final long WAIT = 15_000;

    @Test
    public void tappingAModalityListsItsCoupons() throws Exception {
        MallServer server = Servers.fresh();
        AppDriver driver = new AppDriver();
        Context app = RuntimeEnvironment.getApplication();
        // signed out: the loyalty card opens the programme's intro, whose "get to know" button opens the modalities
        LoginFidelidadeActivity intro = (LoginFidelidadeActivity) driver.start(new Intent(app, LoginFidelidadeActivity.class));
        intro.findViewById(R.id.fidelidade_botao_conheca).performClick();
        Activity conheca = driver.follow(intro, WAIT);
        assertTrue("opened " + conheca, conheca instanceof ConhecaFidelidadeActivity);

        RecyclerView modalidades = conheca.findViewById(R.id.modalidades_recycle_view);
        RecyclerView cupons = conheca.findViewById(R.id.cupons_modalidades_recycler_view);
        int total = server.list("fidelidade_modalidades").length();
        assertTrue(AppDriver.waitFor(() -> modalidades.getAdapter() != null && modalidades.getAdapter().getItemCount() == total
                && cupons.getAdapter() != null, WAIT));
        assertEquals(0, ((ModalityAdapter) modalidades.getAdapter()).selectedPosition);
        assertEquals(server.list("fidelidade_modalidades").getJSONObject(0).getJSONArray("cupons").length(), cupons.getAdapter().getItemCount());

        tap(modalidades, 1);
        int esperados = server.list("fidelidade_modalidades").getJSONObject(1).getJSONArray("cupons").length();
        assertTrue("the second modality's coupons", AppDriver.waitFor(
                () -> ((ModalityAdapter) modalidades.getAdapter()).selectedPosition == 1 && cupons.getAdapter().getItemCount() == esperados, WAIT));
    }

    /** A finger's tap on a row (the list listens to touches, not clicks). */
    private static void tap(RecyclerView list, int position) {
        assertTrue(AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, WAIT));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitFor(() -> true, 0);
    }
}
