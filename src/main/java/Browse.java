/*
 * Opens an address in the system's default browser. The browser is a host program, not part of
 * the project; where none can be started, nothing happens.
 */
import java.awt.Desktop;
import java.net.URI;

public class Browse {

	Browse(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		}catch(Exception e){}
	}
}
