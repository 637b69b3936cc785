package emulator;


import org.junit.Test;

public class SignInIT {
	@Test
	public void signsInAgainstTheRelayAndShowsTheAccountsGroups() throws Exception {
		Relay.up();
		Phone phone = Phone.start();
		phone.enter("alice").press("DOWN").enter("wonderland");
		phone.press("SOFT1", "DOWN", "DOWN", "RIGHT", "SELECT").waitFor("Yahoo!");
		phone.press("DOWN", "SELECT").waitFor("Yahoo! ID", "Yahoo! password", "Sign in invisible");
		phone.enter("alice_y").press("DOWN").enter("alice-yahoo").press("SOFT1", "SELECT").waitFor("Yahoo! (alice_y)");
		phone.press("SOFT1", "SELECT").waitFor("Buddies", "Friends", "Work");
	}
}
