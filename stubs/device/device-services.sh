# Stand-in for the vendor handset's init services that com.net starts and stops: shared code of
# the device stand-in's start and stop commands. Not a command itself. Services:
#   openlan         powers the LAN card on: eth0 exists (down, no address)
#   closelan        powers it off: the DHCP lease goes, eth0 and its routes are gone
#   dhcpcd-eth      after dhcp.conf's delay, when the card is on and server=yes, gives eth0 the
#                   lease of dhcp.conf (address, mask, subnet and default route via the gateway,
#                   net.eth0.dns1/dns2); with server=no it keeps running without a lease
#   pppd_aim_pppoe  the PPPoE dialer: there is no PPPoE server here, so after 2 s it ends with
#                   net.gprs.ppp-exit set as pppd would: 2 when the credentials file it reads
#                   (/data/data/com.android.providers.telephony/aimInfo, which com.net writes
#                   through an echo and which cannot exist off the device) is missing, 7 when
#                   the card is off. ppp0 never comes up.
# As under Android's init, a running service is not started again, and the one-shot services
# (openlan, closelan) end as "stopped". The state is init.svc.NAME in the properties.

AIM_INFO=/data/data/com.android.providers.telephony/aimInfo

event() {
    printf '# %s\n' "$*" >>"$S/commands.log"
}

# Under the lock: the lease from dhcp.conf, if the card is on and a server answers.
dhcp_lease() {
    [ "$(eth_get lan)" = on ] || { event "dhcpcd-eth: no eth0"; return 0; }
    [ "$(conf_get server)" = yes ] || { event "dhcpcd-eth: no DHCP server answers"; return 0; }
    _ip=$(conf_get ip)
    _mask=$(conf_get mask)
    _gw=$(conf_get gateway)
    # DNS first, address last: com.net reads dns1, dns2, then the address, and takes a valid
    # address as the end of DHCP
    kv_put "$S/props" net.eth0.dns1 "$(conf_get dns1)"
    kv_put "$S/props" net.eth0.dns2 "$(conf_get dns2)"
    routes_drop_iface eth0
    printf '%s * %s U eth0\n' "$(net_of "$_ip" "$_mask")" "$_mask" >>"$S/routes"
    [ -n "$_gw" ] && printf 'default %s 0.0.0.0 UG eth0\n' "$_gw" >>"$S/routes"
    kv_put "$S/eth0" up 1
    kv_put "$S/eth0" mask "$_mask"
    kv_put "$S/eth0" ip "$_ip"
    event "dhcpcd-eth: leased $_ip/$_mask gateway $_gw"
}

# Under the lock: the lease is given back.
dhcp_release() {
    kv_put "$S/eth0" ip ""
    kv_put "$S/eth0" mask ""
    routes_drop_iface eth0
    kv_put "$S/props" net.eth0.dns1 ""
    kv_put "$S/props" net.eth0.dns2 ""
}

# Under the lock: the card is powered off.
lan_off() {
    kv_put "$S/eth0" lan off
    kv_put "$S/eth0" up 0
}

# Under the lock: pppd ends with the exit code given.
pppd_exit() {
    kv_put "$S/props" net.gprs.ppp-exit "$1"
    kv_put "$S/props" init.svc.pppd_aim_pppoe stopped
    event "pppd_aim_pppoe: exit $1"
}

is_running() {
    [ "$(prop_get "init.svc.$1")" = running ]
}

# Runs the rest of the command line in the background as the service's job.
spawn_job() {
    _name=$1
    shift
    ( "$@"; rm -f "$S/jobs/$_name.pid" ) </dev/null >/dev/null 2>&1 &
    echo $! >"$S/jobs/$_name.pid"
}

kill_job() {
    if [ -f "$S/jobs/$1.pid" ]; then
        read -r _pid <"$S/jobs/$1.pid" && kill "$_pid" 2>/dev/null
        rm -f "$S/jobs/$1.pid"
    fi
}

dhcp_job() {
    sleep "$(conf_get delay)"
    locked dhcp_lease
}

pppd_job() {
    sleep 2
    if [ ! -r "$AIM_INFO" ]; then
        locked pppd_exit 2
    elif [ "$(eth_get lan)" != on ]; then
        locked pppd_exit 7
    fi
}

svc_start() {
    case "$1" in
        openlan)
            prop_set init.svc.openlan running
            eth_set lan on
            prop_set init.svc.openlan stopped
            ;;
        closelan)
            prop_set init.svc.closelan running
            svc_stop dhcpcd-eth
            locked dhcp_release
            locked lan_off
            prop_set init.svc.closelan stopped
            ;;
        dhcpcd-eth)
            is_running dhcpcd-eth && return 0
            prop_set init.svc.dhcpcd-eth running
            spawn_job dhcpcd-eth dhcp_job
            ;;
        pppd_aim_pppoe)
            is_running pppd_aim_pppoe && return 0
            prop_set net.gprs.ppp-exit ""
            prop_set init.svc.pppd_aim_pppoe running
            spawn_job pppd_aim_pppoe pppd_job
            ;;
        *)
            event "start: no service $1 on this device"
            ;;
    esac
}

svc_stop() {
    case "$1" in
        dhcpcd-eth)
            kill_job dhcpcd-eth
            if is_running dhcpcd-eth; then
                prop_set init.svc.dhcpcd-eth stopped
                locked dhcp_release
            fi
            ;;
        pppd_aim_pppoe)
            kill_job pppd_aim_pppoe
            # pppd stopped by a signal exits with 5 (user request)
            is_running pppd_aim_pppoe && locked pppd_exit 5
            ;;
        openlan | closelan)
            ;;
        *)
            event "stop: no service $1 on this device"
            ;;
    esac
}
