/*
 * Base activity that fetches the FirebaseAnalytics instance in onCreate and keeps it in analytics,
 * which stays null until a subclass's onCreate has called super.onCreate.
 */
package app.ui.listeners;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsActivity extends AppCompatActivity {
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this);
    }
}
