package com.ixvano.yorkdale;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDelegateTest {

	/** A new AppDelegate on the same device, as after the process was restarted. */
	private static AppDelegate restarted(AppDelegate app) throws Exception {
		AppDelegate restarted = new AppDelegate();
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(restarted, app.getBaseContext());
		return restarted;
	}

	@Test
	public void unreadChatCountsAreKeptPerInquiryTypeAcrossARestart() throws Exception {
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.setPendingMsgNumber("Security");
		app.setPendingMsgNumber("Security");
		app.setPendingMsgNumber("Parking");

		AppDelegate after = restarted(app);
		assertEquals(2, after.getPendingMsgNumber("Security"));
		assertEquals(1, after.getPendingMsgNumber("Parking"));
		assertEquals(0, after.getPendingMsgNumber("CustomerService"));

		// reading the open room clears its own type only
		after.setInquiryType("Security");
		after.resetUnreadMsgToZero();
		assertEquals(0, after.getPendingMsgNumber("Security"));
		assertEquals(1, after.getPendingMsgNumber("Parking"));
	}
}
