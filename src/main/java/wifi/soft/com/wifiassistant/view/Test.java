/*
 * Declares an empty public class with no fields or methods.
 */
package wifi.soft.com.wifiassistant.view;

public class Test {
}
