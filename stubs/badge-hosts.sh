#!/usr/bin/env bash
# 在私有挂载命名空间里运行所给命令：只在其中把 img.shields.io 指向 127.0.0.1（本机 /etc/hosts 不变），
# 用 keytool 生成该名字的自签名证书，在 127.0.0.1:443 启动徽章服务替身；命令的 JVM 经
# stubs/servers/target/badge/truststore.p12（javax.net.ssl.trustStore）信任它。
set -e
here=$(cd "$(dirname "$0")" && pwd)
if [ -z "$BADGE_NAMESPACE" ]; then
    exec unshare -m env BADGE_NAMESPACE=1 "$0" "$@"
fi
badge="$here/servers/target/badge"
rm -rf "$badge" && mkdir -p "$badge"
cp /etc/hosts "$badge/hosts"
echo "127.0.0.1 img.shields.io" >> "$badge/hosts"
mount --bind "$badge/hosts" /etc/hosts
keytool -genkeypair -alias badge -keyalg RSA -keysize 2048 -validity 30 -dname CN=img.shields.io \
    -ext SAN=dns:img.shields.io -storetype PKCS12 -keystore "$badge/keystore.p12" -storepass changeit >/dev/null 2>&1
keytool -exportcert -alias badge -keystore "$badge/keystore.p12" -storepass changeit -file "$badge/badge.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias badge -file "$badge/badge.cer" -storetype PKCS12 \
    -keystore "$badge/truststore.p12" -storepass changeit >/dev/null 2>&1
java "$here/servers/src/main/java/stubs/BadgeServer.java" "$badge/keystore.p12" changeit &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.5; done
"$@"
