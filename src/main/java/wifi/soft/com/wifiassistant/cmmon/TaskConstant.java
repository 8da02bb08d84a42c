package wifi.soft.com.wifiassistant.cmmon;

/**
 * Message codes and flags shared by the tasks and their handlers.
 */
public class TaskConstant {

    /** A new speed sample (the "speed" int in the message data) for the handlers. */
    public static final int CHANGEDSPEED = 100;

    /** A new address (the "address" string in the message data) for the handlers. */
    public static final int CHANGEDADR = 101;

    /** Stop flag of the speed tasks: set to true to make a running test stop. */
    public static boolean SPEEDTEST = false;
}
