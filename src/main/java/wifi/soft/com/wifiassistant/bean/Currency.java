/*
 * Holds one command message: string envelope fields for command type, sequence, session,
 * sub-command, terminal flag and type, and timestamp, plus a nested body. The body holds a
 * command, a result and a result sequence. Every accessor reads or writes its field as given, with
 * no checks, and all fields start null. The envelope matches LoginCmd field for field; only the
 * body type differs.
 */
package wifi.soft.com.wifiassistant.bean;

public class Currency {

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
     * Static, so a body can be created and filled on its own and then attached with setBody.
     * Unlike LoginCmd's body, it carries Cmd and has no TerminalSession.
     */
    public static class BodyBean {

        private String Cmd;
        private String Res;
        private String ResSequence;

        public String getCmd() {
            return Cmd;
        }

        public void setCmd(String Cmd) {
            this.Cmd = Cmd;
        }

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
    }
}
