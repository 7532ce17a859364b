package customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i18n.MessageProvider;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class CustomerPageTest {

    @Test
    void ownerNeedsNameAndPostalAddress() {
        ArrayList<String> customers = new ArrayList<>();
        CustomerPage page = new CustomerPage(MessageProvider.getMessages(), customers, false);
        page.setCustomerName("Miller");
        page.setStreet("5 Dock Street");
        page.setZip("ZZ9 9ZZ");
        assertTrue(page.hasMissingMandatoryFields());
        page.setCity("Port");
        assertFalse(page.hasMissingMandatoryFields());
        page.setCustomerName(" ");
        assertTrue(page.hasMissingMandatoryFields());
        page.commitInput();
        assertEquals(0, customers.size());
    }
}
