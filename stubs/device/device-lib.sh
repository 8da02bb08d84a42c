# Stand-in for the vendor handset's shell environment: shared code of the device stand-in's
# commands (getprop, setprop, start, stop, busybox, am, device-init). Not a command itself; each
# command sources it. All state lives in $DEVICE_STATE (default /tmp/device-stand-in):
#   props      system properties, one NAME=VALUE a line (getprop/setprop)
#   dhcp.conf  what the stand-in's DHCP server hands out (server=yes|no, ip, mask, gateway,
#              dns1, dns2, delay: seconds from "start dhcpcd-eth" to the lease; 1.5 keeps it
#              away from com.net's 1 s polls, which read dns1, dns2 and the address apart)
#   eth0       the LAN card: lan=on|off (power), up=0|1, ip, mask, hwaddr
#   routes     the routing table, one "DEST GATEWAY GENMASK FLAGS IFACE" a line
#   jobs/      pids of the background parts of running services
#   commands.log, broadcasts   every stand-in command line / every am broadcast, shell-quoted

DEVICE_STATE=${DEVICE_STATE:-/tmp/device-stand-in}
S=$DEVICE_STATE

# 'text' with each ' written as '\'' (the quoting CommShell uses).
shq() {
    printf "'%s'" "$(printf '%s' "$1" | sed "s/'/'\\\\''/g")"
}

# Appends "NAME 'arg1' 'arg2' ..." to FILE.
log_cmd() {
    _f=$1
    shift
    _line=$1
    shift
    for _a in "$@"; do
        _line="$_line $(shq "$_a")"
    done
    printf '%s\n' "$_line" >>"$S/$_f"
}

# Runs the command given while holding the state folder's lock.
locked() {
    (
        flock 9
        "$@"
    ) 9>"$S/.lock"
}

# kv_get FILE KEY: the value of the last KEY= line of FILE; nothing when absent.
kv_get() {
    [ -f "$1" ] || return 0
    awk -v k="$2=" 'index($0, k) == 1 { v = substr($0, length(k) + 1); f = 1 } END { if (f) print v }' "$1"
}

# kv_has FILE KEY: succeeds when FILE has a KEY= line.
kv_has() {
    [ -f "$1" ] && awk -v k="$2=" 'index($0, k) == 1 { f = 1 } END { exit !f }' "$1"
}

# kv_put FILE KEY VALUE (call under the lock): replaces the KEY= line, or adds it.
kv_put() {
    awk -v k="$2=" 'index($0, k) != 1' "$1" 2>/dev/null >"$1.tmp"
    printf '%s=%s\n' "$2" "$3" >>"$1.tmp"
    mv -f "$1.tmp" "$1"
}

prop_get() { kv_get "$S/props" "$1"; }
prop_set() { locked kv_put "$S/props" "$1" "$2"; }
eth_get() { kv_get "$S/eth0" "$1"; }
eth_set() { locked kv_put "$S/eth0" "$1" "$2"; }
conf_get() { kv_get "$S/dhcp.conf" "$1"; }

# Routes of the table, all lines not matching IFACE kept (call under the lock).
routes_drop_iface() {
    awk -v i="$1" '$5 != i' "$S/routes" >"$S/routes.tmp"
    mv -f "$S/routes.tmp" "$S/routes"
}

ip2int() {
    _old=$IFS
    IFS=.
    set -- $1
    IFS=$_old
    echo $(( ($1 << 24) + ($2 << 16) + ($3 << 8) + $4 ))
}

int2ip() {
    echo "$(( ($1 >> 24) & 255 )).$(( ($1 >> 16) & 255 )).$(( ($1 >> 8) & 255 )).$(( $1 & 255 ))"
}

# Network address of IP under MASK.
net_of() {
    int2ip $(( $(ip2int "$1") & $(ip2int "$2") ))
}

# Broadcast address of IP under MASK.
bcast_of() {
    int2ip $(( ($(ip2int "$1") | (~$(ip2int "$2") & 4294967295)) ))
}

# Writes the defaults; device-init's options and NAME=VALUE overrides are applied by it.
write_defaults() {
    mkdir -p "$S/jobs"
    printf '%s\n' ro.product.name=ST317 ro.product.brand=Senter pt.label=ST-317 >"$S/props"
    printf '%s\n' server=yes ip=192.168.1.100 mask=255.255.255.0 gateway=192.168.1.1 \
        dns1=192.168.1.1 dns2=192.168.1.2 delay=1.5 >"$S/dhcp.conf"
    printf '%s\n' lan=on up=0 ip= mask= hwaddr=02:00:00:00:00:01 >"$S/eth0"
    : >"$S/routes"
    : >"$S/commands.log"
    : >"$S/broadcasts"
}

# Kills the background parts of all running services.
kill_jobs() {
    for _p in "$S"/jobs/*.pid; do
        [ -f "$_p" ] || continue
        read -r _pid <"$_p" && kill "$_pid" 2>/dev/null
        rm -f "$_p"
    done
}

# First use of a state folder gives it the defaults.
ensure_state() {
    mkdir -p "$S"
    [ -f "$S/props" ] && return 0
    locked init_if_missing
}

init_if_missing() {
    [ -f "$S/props" ] || write_defaults
}
