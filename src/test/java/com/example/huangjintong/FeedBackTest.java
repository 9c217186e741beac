package com.example.huangjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void launcherOpensFeedBackAndBackArrowClosesIt() {
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.huangjintong");
        assertEquals(FeedBack.class.getName(), start.getComponent().getClassName());
        FeedBack activity = Robolectric.buildActivity(FeedBack.class, start).setup().get();

        assertNotNull(activity.<EditText>findViewById(R.id.editTextTextPersonName));
        assertNotNull(activity.<Button>findViewById(R.id.button2));
        Toolbar toolbar = activity.findViewById(R.id.toolbar2);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
