/*
 * Holds the signed-in user's session in static fields shared across the process; clear resets
 * them, and userId 0 stops BaseActivity's count polling.
 */
package com.selteria.android_app.common;

public class Data {
	    
		private Data(){};
		
		public static int userId;
		public static String username;
		public static String authToken;
		public static String firstName;
		public static String userType;
		public static Boolean tosAgreement = null;
		public static boolean quitApplication = false;
		public static void clear()
		{
			//Clear the current user
			Data.userId = 0;
			Data.username = "";
			Data.authToken = "";
			Data.firstName = "";
			Data.userType = "";
		}
		
}
