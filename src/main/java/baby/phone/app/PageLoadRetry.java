/*
 * Polls once a second through MainActivity.handler. It shows the page once 9 URLs are cached and
 * more than 6 polls have run (8 seconds at the earliest), and shows the error dialog at about 52
 * seconds.
 */
package baby.phone.app;

final class PageLoadRetry implements Runnable
{
    final MainActivity activity;

    PageLoadRetry(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (MainActivity.imageUrls.size() >= 9 && activity.retryCount > 6 ) activity.showPage();
        else if ( activity.retryCount++ > 50 )
        {
            activity.showErrorDialog("Unable to load!!!", "Please check your network connection and try again.");
        }
        else activity.handler.postDelayed(this, 1000);
    }
}
