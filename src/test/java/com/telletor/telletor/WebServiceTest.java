package com.telletor.telletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.widget.TextView;

import com.telletor.server_api.WebService;
import com.telletor.server_api.WebServiceData;
import com.telletor.server_api.XMLParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest extends AppHost {

	private WebServiceData answer;
	private Thread answeredOn;

	private void call(String url) throws Exception {
		// The callback records the data and its thread; waitFor polls until the answer arrives.
		new WebService(app).execute(new WebServiceData(url, "region", "", data -> {
			answer = data;
			answeredOn = Thread.currentThread();
		}));
		waitFor("doProcess", () -> answer != null);
	}

	@Test
	public void theBodyReachesDoProcessOnTheMainThreadAndXmlParserReadsIt() throws Exception {
		call("https://www.tunnel-api.example/webservices/v2/ws.php?request=checkversion&appname=stvpn_and");
		assertEquals(Looper.getMainLooper().getThread(), answeredOn);

		XMLParser parser = new XMLParser();
		Element root = parser.getDomElement(answer.getResponse()).getDocumentElement();
		assertEquals("ssrwsrequest", root.getTagName());
		assertEquals("2.0.0", parser.getValue(root, "version"));
		// checkversion sends only a version element, so a missing tag reads as an empty string.
		assertEquals("", parser.getValue(root, "comment"));
	}

	@Test
	public void anUnreachableServerGivesAnEmptyBodyAndNoDocument() throws Exception {
		// Nothing is expected to listen on port 1.
		call("https://localhost:1/webservices/v2/ws.php?request=checkversion");
		assertEquals("", answer.getResponse());
		assertNull(new XMLParser().getDomElement(answer.getResponse()));
	}

	@Test
	public void ipGetterShowsUpdatingThenThePublicAddress() throws Exception {
		TextView view = new TextView(app);
		IpGetter getter = new IpGetter(view);
		assertEquals("Updating...", view.getText().toString());
		getter.execute();
		waitFor("the address", () -> view.getText().toString().equals("127.0.0.1"));
	}
}
