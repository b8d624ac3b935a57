/**
 * Stand-in for the sign-in service, which is not part of this project: nobody is signed in.
 */
final class UserSession {

	static String[] getUserInfo() {
		return null;
	}
}
