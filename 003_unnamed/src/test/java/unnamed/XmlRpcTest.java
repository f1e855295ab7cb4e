/*
 * Checks the XML-RPC encoder and decoder against literal documents. The calls the encoder builds
 * are compared as strings, and decoded responses are walked as nested Vector, Hashtable, Integer
 * and String values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The XML-RPC rules of the directory search: what the encoder sends and what the decoder makes. */
public class XmlRpcTest {

    /**
     * Feeds the text to a new XmlDecoder as UTF-8 bytes and returns whatever parse gives, so each
     * call reads from a fresh stream.
     */
    private static Object decode(String xml) throws Exception {
        return new XmlDecoder(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parse();
    }

    @Test
    public void searchSendsThePatternEscapedAsAString() {
        assertEquals("<?xml version=\"1.0\"?><methodCall><methodName>syndic8.FindFeeds</methodName>"
                + "<params><param><value><string>news &amp; &lt;b&gt;</string></value></param></params></methodCall>",
                XmlRpcEncoder.encodeSearch("news & <b>"));
    }

    @Test
    public void infoRequestSendsTheFirstLimitIdsAsOneArray() {
        Vector ids = new Vector();
        ids.addElement(new Integer(7));
        ids.addElement("x9");
        ids.addElement(new Integer(3));
        // With a limit of 2, only 7 and "x9" are sent, as int and string. The assertion requires
        // </data> right after x9, so the third id, 3, must not appear.
        String call = XmlRpcEncoder.encodeInfoRequest(2, ids);
        // indexOf must be above 0, not equal to it, because the prologue and methodCall come
        // before this fragment.
        assertTrue(call, call.indexOf("<methodName>syndic8.GetFeedInfo</methodName><params><param><value><array><data>"
                + "<value><int>7</int></value><value><string>x9</string></value></data></array></value></param>") > 0);
    }

    @Test
    public void arraysStructsIntsAndUntypedValuesDecode() throws Exception {
        Vector hits = (Vector) decode("<?xml version=\"1.0\"?><methodResponse><params><param><value><array><data>\n"
                + "<value><i4>4</i4></value><value>plain &amp; simple</value>"
                + "<value><struct><member><name>sitename</name><value><string>A &lt;b&gt;</string></value></member>"
                + "<member><name>feedid</name><value><int>12</int></value></member>"
                + "<member><name>tags</name><value><array><data/></array></value></member></struct></value>"
                + "<value><string/></value></data></array></value></param></params></methodResponse>");
        assertEquals(4, hits.size());
        assertEquals(new Integer(4), hits.elementAt(0));
        // A value with no type tag decodes to its unescaped text.
        assertEquals("plain & simple", hits.elementAt(1));
        Hashtable struct = (Hashtable) hits.elementAt(2);
        assertEquals("A <b>", struct.get("sitename"));
        assertEquals(new Integer(12), struct.get("feedid"));
        // An empty <data/> gives an empty Vector, not null.
        assertEquals(new Vector(), struct.get("tags"));
        // An empty <string/> gives the empty string.
        assertEquals("", hits.elementAt(3));
    }

    @Test
    public void aFaultDecodesToItsStructAndGarbageToNull() throws Exception {
        // A fault response decodes to the fault's struct, in the place a params value would take.
        Object fault = decode("<methodResponse><fault><value><struct><member><name>faultCode</name>"
                + "<value><int>1</int></value></member></struct></value></fault></methodResponse>");
        assertEquals(new Integer(1), ((Hashtable) fault).get("faultCode"));
        // Input that is not XML gives null rather than an exception.
        assertNull(decode("not xml at all"));
    }
}
