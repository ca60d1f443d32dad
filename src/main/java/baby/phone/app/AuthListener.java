/*
 * Completion callback for the task that MainActivity.onCreate builds when no user is present. When
 * task.b() is true, it copies activity.auth.c into currentUser and loads remote config. Otherwise
 * it shows the error dialog that closes the activity.
 */
package baby.phone.app;

import com.google.android.gms.c.e;

final class AuthListener implements com.google.android.gms.c.a<Object>
{
    final MainActivity activity;

    AuthListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(e<Object> task)
    {
        if (task.b())
        {
            activity.currentUser = activity.auth.c;
            activity.loadRemoteConfig();
        }
        else
        {
            activity.showErrorDialog("No Internet", "Please check your network connection and try again.");
        }
    }
}
