/*
 * Simple XML mapping of a root element holding one AccountNbr child element, bound to the private
 * field.
 */
package wifi.soft.com.wifiassistant.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class DataPart {
	
	@Element
	private String AccountNbr;

	public String getAccountNbr() {
		return AccountNbr;
	}

	public void setAccountNbr(String accountNbr) {
		AccountNbr = accountNbr;
	}
	
	
}
