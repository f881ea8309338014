/*
 * Walks the eID way from the menu into NFCActivity under Robolectric's NFC shadows. nfcOn always
 * declares the NFC feature and switches only the adapter, so the phone has NFC in both tests. A
 * card reaches the screen as a tech-discovered intent delivered through its controller, the way a
 * resumed activity that enabled NFC dispatch receives it.
 */
package com.garlator.dyrz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import com.garlator.dyrz.DyrzContract;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** eID verification from the DYRZ menu: the screen waits for the card; a card that does not answer ends it. */
public class NfcEidTest extends DyrzContract {

    private static void nfcOn(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(on);
    }

    @Test
    public void cardThatDoesNotAnswerEndsTheRead() {
        nfcOn(true);
        DyrzHomeActivity menu = DyrzHomeTest.openMenu();
        tap(menu, "eID认证");
        // The menu's started intent is replayed into a controller, which later delivers the card.
        // setup() runs the screen up to resumed, where it must have claimed the adapter.
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class, nextIntent()).setup();
        NFCActivity screen = controller.get();
        assertSame(screen, shadowOf(NfcAdapter.getDefaultAdapter(screen)).getEnabledActivity());

        // the card is laid on the phone (an ISO-DEP tag) but gives no answer
        Tag tag = Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // A failed read shows this toast and finishes the screen without reporting any result to
        // the caller.
        assertEquals("您的EID还没有激活，请到营业厅进行激活操作!", latestToast());
        assertTrue(screen.isFinishing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void nfcSwitchedOffIsReported() {
        nfcOn(false);
        NFCActivity screen = launch(NFCActivity.class);
        // With NFC present but disabled, the screen toasts this message and finishes.
        assertEquals("手机有NFC模块，但是NFC功能没有启用", latestToast());
        assertTrue(screen.isFinishing());
    }
}
