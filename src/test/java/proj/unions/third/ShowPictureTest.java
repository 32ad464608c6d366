/*
 * Checks under Robolectric that the splash activity puts one picture with a drawable into its
 * content layout, then starts VerifyActivity and finishes. Each step is awaited with Host.waitFor,
 * which idles the main looper until the condition holds or the timeout passes.
 */
package proj.unions.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proj.host.Host;
import proj.syjt.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest
{
	@Test
	public void splashShowsTheLogoThenOpensTheUpdater()
	{
		// A second splash in the same process shows its pictures too.
		for (int run = 0; run < 2; run++)
		{
			ShowPicture splash = Robolectric.buildActivity(ShowPicture.class).setup().get();
			ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(Host.waitFor(() -> layout.getChildCount() == 1, 5000));
			assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable());
			Intent[] next = new Intent[1];
			// The lambda can only write through an effectively final reference, so the started
			// intent goes into a one-element array. Each getNextStartedActivity call takes the
			// intent off the queue, so the intent has to be kept for the check below.
			assertTrue(Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000));
			assertEquals(VerifyActivity.class.getName(), next[0].getComponent().getClassName());
			assertTrue(Host.waitFor(splash::isFinishing, 5000));
		}
	}
}
