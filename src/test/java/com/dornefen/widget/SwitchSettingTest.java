/*
 * Exercises the SwitchSetting row, built with a null attribute set, with three recorder lists
 * attached in setUp that collect every view passed to its value-change, delegate-click and
 * icon-click listeners. Tests click the row, the inner checkbox or the icon view, then compare
 * those lists and the checked state. The expected contract: a click on the row or on the checkbox
 * toggles once and fires both the change and delegate listeners with the row itself; the icon
 * fires only its own listener; after disable nothing toggles or fires.
 */
package com.dornefen.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.goptt.ptt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchSettingTest {
    private SwitchSetting setting;
    /**
     * Each list holds the view every callback received, so equality with singletonList(setting)
     * checks both the count and the source.
     */
    private final List<View> changes = new ArrayList<>();
    private final List<View> delegateClicks = new ArrayList<>();
    private final List<View> iconClicks = new ArrayList<>();

    @Before
    public void setUp() {
        setting = new SwitchSetting(RuntimeEnvironment.getApplication(), null);
        setting.setOnValueChangeListener(changes::add);
        setting.setOnDelegateClickListener(delegateClicks::add);
        setting.setOnIconClickListener(iconClicks::add);
    }

    @Test
    public void rowClickTogglesTheSwitchAndReportsIt() {
        setting.performClick();
        assertTrue(setting.isChecked());
        assertEquals(Collections.singletonList(setting), changes);
        assertEquals(Collections.singletonList(setting), delegateClicks);
        setting.performClick();
        assertFalse(setting.isChecked());
        assertEquals(2, changes.size());
    }

    @Test
    public void clickOnTheSwitchItselfTogglesOnlyOnce() {
        // A click on the inner checkbox must count as one toggle, not two.
        setting.getViewCheckBox().performClick();
        assertTrue(setting.isChecked());
        assertEquals(1, changes.size());
        assertEquals(Collections.singletonList(setting), delegateClicks);
    }

    @Test
    public void iconClickGoesToTheIconListenerWithoutToggling() {
        setting.findCachedViewById(R.id.icon).performClick();
        assertEquals(Collections.singletonList(setting), iconClicks);
        assertFalse(setting.isChecked());
        assertTrue(changes.isEmpty());
        assertTrue(delegateClicks.isEmpty());
    }

    @Test
    public void disabledSettingKeepsItsStateAndIgnoresClicks() {
        setting.setChecked(true);
        // Cleared so that only changes after disable are counted, whatever setChecked reported.
        changes.clear();
        setting.disable();
        setting.performClick();
        setting.findCachedViewById(R.id.icon).performClick();
        assertTrue(setting.isChecked());
        assertTrue(changes.isEmpty());
        assertTrue(delegateClicks.isEmpty());
        assertTrue(iconClicks.isEmpty());
    }
}
