'use strict';
// Checks the stand-in content server: run with `node --test stubs/server/`.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const os = require('node:os');
const path = require('node:path');
const { createServer } = require('./server.js');

test('register, pair by control request, get by UUID, bad auto-pair code', async (t) => {
  const dataDir = fs.mkdtempSync(path.join(os.tmpdir(), 'stand-in-'));
  const server = createServer(dataDir);
  await new Promise((r) => server.listen(0, '127.0.0.1', r));
  t.after(() => { server.close(); fs.rmSync(dataDir, { recursive: true, force: true }); });
  const base = `http://127.0.0.1:${server.address().port}`;
  const post = (p, body) => fetch(base + p, { method: 'POST', headers: { 'Content-Type': 'application/json' }, body: JSON.stringify(body) });
  const sig = '?AccessKeyId=k&Signature=s&Expires=1';

  const reg = await (await post('/api/v5.0/registerDevice' + sig, { UUID: 'dev-1', secret: 'x' })).json();
  assert.equal(reg.UUID, 'dev-1');
  assert.match(reg.pairingCode, /^[A-Z0-9]{6}$/);
  assert.equal(reg.accountId, '');
  assert.ok(fs.existsSync(path.join(dataDir, 'devices', 'dev-1.json')));

  let res = await fetch(`${base}/api/v5.0/getDeviceByUUID/dev-1/0${sig}&lastUpdatedDate=0`);
  assert.equal((await res.json()).flag, true);
  res = await post('/control/device/dev-1', { accountId: 'acc', deviceName: 'Lobby' });
  assert.equal(res.status, 200);
  const v5 = await (await fetch(`${base}/api/v5.0/getDeviceByUUID/dev-1/0${sig}`)).json();
  assert.equal(v5.flag, true);
  assert.equal(v5.data._id, reg._id);
  assert.equal(v5.data.accountId, 'acc');
  assert.equal(v5.data.deviceName, 'Lobby');
  assert.equal((await (await fetch(`${base}/api/v5.0/getDeviceByUUID/nope/0`)).json()).flag, false);

  // Asked by date: no device when it has not changed since the app's lastUpdatedDate; a control
  // request or a hand edit changes it.
  const since = async (date) => (await fetch(`${base}/api/v5.0/getDeviceByUUID/dev-1/0${sig}&lastUpdatedDate=${encodeURIComponent(date)}`)).json();
  assert.deepEqual(await since(v5.lastUpdatedDate), { lastUpdatedDate: v5.lastUpdatedDate, flag: false, data: null });
  await post('/api/v5.0/updateHeartBeat/dev-1' + sig, { hdmiActive: true });
  assert.equal((await since(v5.lastUpdatedDate)).flag, false);
  await post('/control/device/dev-1', { currentType: 'schedule', currentScheduleId: 'sc-1' });
  const changed = await since(v5.lastUpdatedDate);
  assert.equal(changed.flag, true);
  assert.equal(changed.data.schedule, undefined, 'a schedule without items is not sent');
  fs.writeFileSync(path.join(dataDir, 'scheduleItems.json'), JSON.stringify([{ _id: 'a', scheduleId: 'sc-1', type: 'image' }]));
  const file = path.join(dataDir, 'devices', 'dev-1.json');
  fs.writeFileSync(file, JSON.stringify({ ...JSON.parse(fs.readFileSync(file, 'utf8')), deviceName: 'Hall' }));
  const edited = await since(changed.lastUpdatedDate);
  assert.equal(edited.data.deviceName, 'Hall');
  assert.deepEqual(edited.data.schedule, { _id: 'sc-1' });

  res = await post('/api/v5.0/autoPairAndroid' + sig, { deviceId: 'dev-2', code: 'WRONG1' });
  assert.equal(res.status, 404);
  assert.deepEqual(await res.json(), { error: 404, message: 'Invalid pairing code' });
});

test('socket: auth UUID, join rooms, restapi request with ack, command with ack reply', async (t) => {
  const { io: connect } = require('socket.io-client');
  const dataDir = fs.mkdtempSync(path.join(os.tmpdir(), 'stand-in-'));
  fs.mkdirSync(path.join(dataDir, 'devices'));
  fs.writeFileSync(path.join(dataDir, 'devices', 'dev-1.json'), JSON.stringify({ _id: 'd1', UUID: 'dev-1', accountId: 'acc' }));
  const server = createServer(dataDir);
  await new Promise((r) => server.listen(0, '127.0.0.1', r));
  const base = `http://127.0.0.1:${server.address().port}`;
  const client = connect(base, { path: '/ws', transports: ['websocket'], auth: { UUID: 'dev-1', Signature: 's' } });
  t.after(() => { client.close(); server.io.close(); server.close(); fs.rmSync(dataDir, { recursive: true, force: true }); });
  await new Promise((r) => client.on('connect', r));

  const v5 = await client.emitWithAck('restapi[getDeviceByUUIDAndDate]', { date: '2024-01-01', lastUpdatedDate: null });
  assert.equal(v5.flag, true);
  assert.equal(v5.data._id, 'd1');
  assert.equal((await client.emitWithAck('restapi[getDeviceByUUIDAndDate]', { date: '2024-01-01', lastUpdatedDate: v5.lastUpdatedDate })).flag, false);
  client.emit('restapi[join]', '[device/dev-1, asset/a1]');
  client.on('restapi[commandExecution]', (msg, ack) => ack({ UUID: 'dev-1', value: msg.cmds[0].commandType }));
  await new Promise((r) => setTimeout(r, 100));
  const res = await fetch(`${base}/control/command/dev-1`, { method: 'POST', body: JSON.stringify({ commandType: 'refreshApp' }) });
  assert.deepEqual(await res.json(), { sockets: 1, replies: [{ UUID: 'dev-1', value: 'refreshApp' }] });
});
