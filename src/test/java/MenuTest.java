import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MenuTest {

	@Test
	public void startShowsTheThreeLoadingScreensThenTheSoundQuestion() throws Exception {
		Phone phone = Phone.start();
		assertSame(phone.midlet.titleCanvas, phone.current());
		assertEquals(0, GreenHornetMIDlet.state);
		phone.until(1000);
		phone.until(2000);
		phone.frames(40);
		assertEquals(2000, GreenHornetMIDlet.state);
		phone.frame();
		assertEquals(101, GreenHornetMIDlet.state);
	}
}
