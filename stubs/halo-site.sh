#!/usr/bin/env bash
# 构建后启动 GreenMail（SMTP 127.0.0.1:3025）与 Halo 替身（插件 + stubs/halo/seed.yaml，端口 8090）；Ctrl-C 停止。
# 整个过程在 stubs/badge-hosts.sh 之下运行，徽章服务替身随之启动。
set -e
cd "$(dirname "$0")/.."
if [ -z "$BADGE_NAMESPACE" ]; then
    exec stubs/badge-hosts.sh stubs/halo-site.sh "$@"
fi
mvn -B -q install -DskipTests
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.1.3 -DoutputDirectory=stubs/halo/target
java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -jar stubs/halo/target/greenmail-standalone-2.1.3.jar &
greenmail=$!
trap 'kill $greenmail 2>/dev/null' EXIT
cd stubs/halo
# 只有运行 Halo 替身的 JVM 信任徽章服务替身的证书，Maven 自己下载时用 JDK 的信任库
mvn -B -q exec:exec -Dexec.executable=java -Dexec.args="-Djavax.net.ssl.trustStore=../servers/target/badge/truststore.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -Dhalo.seed=seed.yaml -classpath %classpath stubs.halo.HaloStandIn"
