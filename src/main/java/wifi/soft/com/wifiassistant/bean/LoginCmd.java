/*
 * Holds a login command message: string envelope fields for command type, sequence, session,
 * sub-command, terminal flag and type, and timestamp, plus a nested body. The body carries a
 * result, a result sequence and a terminal session value. Accessors store and return values as
 * given, without checks, and every field is null until set. The envelope matches Currency's field
 * for field.
 */
package wifi.soft.com.wifiassistant.bean;

public class LoginCmd {

    /**
     * Null until setBody is called, so anything reading getBody on a fresh instance must expect
     * null.
     */
    private BodyBean Body;
    private String CmdType;
    private String Sequence;
    private String Session;
    private String SubCmd;
    private String TerminalFlag;
    private String TerminalType;
    private String Timestamp;

    public BodyBean getBody() {
        return Body;
    }

    public void setBody(BodyBean Body) {
        this.Body = Body;
    }

    public String getCmdType() {
        return CmdType;
    }

    public void setCmdType(String CmdType) {
        this.CmdType = CmdType;
    }

    public String getSequence() {
        return Sequence;
    }

    public void setSequence(String Sequence) {
        this.Sequence = Sequence;
    }

    public String getSession() {
        return Session;
    }

    public void setSession(String Session) {
        this.Session = Session;
    }

    public String getSubCmd() {
        return SubCmd;
    }

    public void setSubCmd(String SubCmd) {
        this.SubCmd = SubCmd;
    }

    public String getTerminalFlag() {
        return TerminalFlag;
    }

    public void setTerminalFlag(String TerminalFlag) {
        this.TerminalFlag = TerminalFlag;
    }

    public String getTerminalType() {
        return TerminalType;
    }

    public void setTerminalType(String TerminalType) {
        this.TerminalType = TerminalType;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    /**
     * Static nested type, built on its own and attached with setBody. Its TerminalSession is
     * separate from the outer Session field, and nothing here copies one into the other.
     */
    public static class BodyBean {

        private String Res;
        private String ResSequence;
        private String TerminalSession;

        public String getRes() {
            return Res;
        }

        public void setRes(String Res) {
            this.Res = Res;
        }

        public String getResSequence() {
            return ResSequence;
        }

        public void setResSequence(String ResSequence) {
            this.ResSequence = ResSequence;
        }

        public String getTerminalSession() {
            return TerminalSession;
        }

        public void setTerminalSession(String TerminalSession) {
            this.TerminalSession = TerminalSession;
        }
    }
}
