/*
 * Parses an indented answer through the seal data client and checks the fields it writes into the
 * response object given to it.
 */
package com.ellatro.iproof.webservice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SealXmlHandlerTest {

    @Test
    public void readsIndentedAnswersAndKeepsSpacesAroundEntities() throws Exception {
        final SealResponse answer = new SealResponse();
        // The listener does nothing, because the results are read from the response object passed
        // to the client.
        SealDataClient client = new SealDataClient(new SealDataListener() {
            @Override
            public void onSealData(String sessionId, SealResponse response) {
            }

            @Override
            public void onSealError(String sessionId, String errorMessage) {
            }
        }, answer);
        // Each value sits between line breaks and indents, so the assertions need the whitespace
        // around each value trimmed, while the spaces beside the decoded ampersand entity stay.
        client.parseResponse("SE01VALID00001", "<response>\n  <status>END</status>\n  <msg_id>\n    0\n  </msg_id>\n"
                + "  <product>\n    <product_number> 1001 </product_number>\n"
                + "    <product_name>\n      Salt &amp; pepper\n    </product_name>\n  </product>\n</response>\n");
        assertEquals("END", answer.status);
        assertEquals(0, answer.msgId);
        assertEquals(1001, answer.product.number);
        assertEquals("Salt & pepper", answer.product.getName());
    }
}
