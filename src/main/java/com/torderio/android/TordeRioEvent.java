package com.torderio.android;

/**
 * Events the SDK posts on the default EventBus for the game, which subscribes to them.
 */
public class TordeRioEvent {

	/**
	 * The SDK screen is gone; the game may show its SDK button again.
	 */
	public static class ShowSDKButton {
	}

	public static class FinishTordeRioActivity {
	}

	public static class InviteUserPlayGame {
	}

	public static class DismissLogin {
	}

	/**
	 * A user has logged in; the game may greet them.
	 */
	public static class Welcome {
		public final String displayName;
		public final String avatar;

		public Welcome(String displayName, String avatar) {
			this.displayName = displayName;
			this.avatar = avatar;
		}
	}

	/**
	 * The media screen's camera button: the game saves a picture of its screen as fileName (a PNG
	 * path in the local photos folder, which may not exist yet) once the SDK screen is gone; the
	 * local photos page lists it.
	 */
	public static class TakeScreenshot {
		public final String fileName;

		public TakeScreenshot(String fileName) {
			this.fileName = fileName;
		}
	}
}
