package callbacks;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import br.com.ralratro.zenvanex.PromocoesActivity;

import app.zenvanex.api.DevicePushRequest;

/**
 * Result of FirebaseMessaging.getToken(). Kind 1: the promotions list (PromocoesActivity) sends the
 * new push token to the server with DevicePushRequest; the activity saves it once the server took
 * it. Without a token nothing is sent and the next start asks again.
 */
public class CompleteListener implements OnCompleteListener<String> {

    public final int tipo;
    public final Activity activity;

    public CompleteListener(int tipo, Activity activity) {
        this.tipo = tipo;
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<String> task) {
        if (tipo == 1) {
            PromocoesActivity promocoesActivity = (PromocoesActivity) activity;
            if (!task.isSuccessful() || task.getResult() == null) {
                Log.w("notificacao", "token de push indisponivel", task.getException());
                return;
            }
            if (promocoesActivity.isFinishing()) {
                return;
            }
            promocoesActivity.tokenTask = new DevicePushRequest(promocoesActivity.getApplicationContext(), promocoesActivity, task.getResult());
            promocoesActivity.tokenTask.start();
        }
    }
}
