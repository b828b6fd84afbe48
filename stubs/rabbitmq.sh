#!/usr/bin/env bash
# Starts Debian's rabbitmq-server, the broker of the client's RabbitMQ transport and of the game
# server stand-in, on this machine only (127.0.0.1), waits until it answers, and creates the user
# and the vhost that src/main/assets/data/connection.json names. Run as root; safe to run again
# (a broker that already runs is kept). Needs: apt-get install rabbitmq-server
set -e
cd "$(dirname "$0")/.."

CONNECTION=src/main/assets/data/connection.json
# the value of a string key of connection.json
value() {
    sed -n "s/.*\"$1\": *\"\([^\"]*\)\".*/\1/p" "$CONNECTION" | head -n 1
}
USERNAME=$(value rabbitMQUsername)
PASSWORD=$(value rabbitMQPassword)
VHOST=$(value rabbitMQVHost)
PORT=$(value port)

# loopback only: AMQP, the Erlang port mapper and the nodes' distribution ports
export RABBITMQ_NODENAME=rabbit@localhost
export RABBITMQ_NODE_IP_ADDRESS=127.0.0.1
export RABBITMQ_NODE_PORT="${PORT:-5672}"
export ERL_EPMD_ADDRESS=127.0.0.1
export RABBITMQ_SERVER_ADDITIONAL_ERL_ARGS="-kernel inet_dist_use_interface {127,0,0,1}"
export RABBITMQ_CTL_ERL_ARGS="-kernel inet_dist_use_interface {127,0,0,1}"

if rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
    echo "rabbitmq-server already running"
else
    echo "Starting rabbitmq-server on 127.0.0.1:$RABBITMQ_NODE_PORT"
    rabbitmq-server -detached
    for _ in $(seq 1 60); do
        if rabbitmq-diagnostics -q check_port_connectivity >/dev/null 2>&1; then
            break
        fi
        sleep 1
    done
fi
rabbitmqctl -q await_startup

if ! rabbitmqctl -q list_vhosts | grep -qxF "$VHOST"; then
    rabbitmqctl -q add_vhost "$VHOST"
fi
if rabbitmqctl -q list_users | grep -q "^$USERNAME\b"; then
    rabbitmqctl -q change_password "$USERNAME" "$PASSWORD"
else
    rabbitmqctl -q add_user "$USERNAME" "$PASSWORD"
fi
rabbitmqctl -q set_permissions -p "$VHOST" "$USERNAME" ".*" ".*" ".*"
echo "rabbitmq-server ready: user $USERNAME, vhost $VHOST"
