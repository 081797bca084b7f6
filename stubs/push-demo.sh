#!/usr/bin/env bash
# 构建后启动推送服务器替身（127.0.0.1:8141），运行 PushDemo，结束时停止替身
set -e
cd "$(dirname "$0")/.."
mvn -B -q install -DskipTests
mvn -B -q -pl stubs/servers exec:java -Dexec.mainClass=stubs.PushServer -Dexec.args=8141 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8141) 2>/dev/null; do sleep 0.5; done
mvn -B -q -pl 001_com exec:java -Dexec.mainClass=com.garnedor.mp.push.service.PushDemo -Dpush.server=127.0.0.1:8141
sleep 1
