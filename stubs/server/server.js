'use strict';
// A plain stand-in for the content server. It is NOT the real content server: it only answers the
// REST paths the player calls from JSON files in a data folder that a
// user edits by hand, on localhost, and the socket.io 4 events it sends on path /ws of the same port,
// from the same data. Signatures (AccessKeyId, Signature, Expires; in the socket's auth too) are
// accepted and not checked. SOCKET=off leaves socket.io out, so the app falls back to REST.
//
//   PORT=8085 DATA=stubs/server/data node stubs/server/server.js
const http = require('node:http');
const { Server: SocketServer } = require('socket.io');
const fs = require('node:fs');
const path = require('node:path');
const crypto = require('node:crypto');

const CODE_CHARS = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
const TYPES = { '.json': 'application/json', '.html': 'text/html', '.txt': 'text/plain',
  '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif',
  '.webp': 'image/webp', '.svg': 'image/svg+xml', '.pdf': 'application/pdf', '.mp4': 'video/mp4',
  '.webm': 'video/webm', '.mp3': 'audio/mpeg', '.m4a': 'audio/mp4', '.ogg': 'audio/ogg' };

// Error bodies are {error: <HTTP status>, message}. The app reads `getErrorBody().error` as an int
// (MainViewModel checks it for 403), so the status number goes in `error`.
class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}

function createServer(dataDir, { socket = true } = {}) {
  dataDir = path.resolve(dataDir);
  const file = (...p) => path.join(dataDir, ...p);
  const readJson = (f, fallback) => {
    try { return JSON.parse(fs.readFileSync(f, 'utf8')); } catch (e) {
      if (e.code === 'ENOENT') return fallback;
      throw new HttpError(500, `Bad JSON in ${f}: ${e.message}`);
    }
  };
  const list = (name) => { const v = readJson(file(name), []); return Array.isArray(v) ? v : []; };

  // Devices: one file per device, devices/<UUID>.json, holding DeviceRest JSON keys.
  const devFile = (uuid) => {
    if (!/^[\w.-]+$/.test(uuid)) throw new HttpError(400, 'Bad device UUID');
    return file('devices', `${uuid}.json`);
  };
  // A device file this server did not write last (edited by hand, or before it started) is a
  // change of the device: it gets a new lastUpdatedDate when read.
  const written = new Map();
  const loadDevice = (uuid) => {
    const d = readJson(devFile(uuid), null);
    if (d && written.get(uuid) !== fs.statSync(devFile(uuid)).mtimeMs) saveDevice(uuid, d);
    return d;
  };
  const saveDevice = (uuid, d, touch = true) => {
    if (touch) d.lastUpdatedDate = new Date().toISOString();
    fs.mkdirSync(file('devices'), { recursive: true });
    fs.writeFileSync(devFile(uuid), JSON.stringify(d, null, 2) + '\n');
    written.set(uuid, fs.statSync(devFile(uuid)).mtimeMs);
    return d;
  };
  const allDevices = () => {
    if (!fs.existsSync(file('devices'))) return [];
    return fs.readdirSync(file('devices')).filter((f) => f.endsWith('.json'))
      .map((f) => ({ uuid: f.slice(0, -5), d: readJson(file('devices', f), {}) }));
  };
  // The device as sent: the assigned asset/playlist is filled in from the lists when the file has
  // none, and the assigned schedule ({_id}) when scheduleItems.json has items for it.
  const view = (d) => {
    const out = { ...d };
    if (d.currentType === 'asset' && !out.asset) out.asset = list('assets.json').find((a) => a._id === d.currentAssetId);
    if (d.currentType === 'playlist' && !out.playlist) out.playlist = list('playlists.json').find((p) => p._id === d.currentPlaylistId);
    if (d.currentType === 'schedule' && !out.schedule && scheduleItems(d.currentScheduleId).length) out.schedule = { _id: d.currentScheduleId };
    return out;
  };
  const at = (origin, url) => (typeof url === 'string' && url.startsWith('/') ? origin + url : url);
  // What is sent, with each "url" that starts with "/" (an asset's web page or Vimeo page) on origin.
  const urlsAt = (obj, origin) => JSON.stringify(obj ?? null, (k, v) => (k === 'url' ? at(origin, v) : v));
  const pairingCode = () => Array.from({ length: 6 }, () => CODE_CHARS[crypto.randomInt(CODE_CHARS.length)]).join('');

  // Runs fn on the device named by the first path group, saves it, and answers fn's result or the device.
  const withDevice = (fn, touch = true) => (m, body) => {
    const d = loadDevice(m[1]);
    if (!d) throw new HttpError(404, 'Device not found');
    const out = fn(d, body || {}, m);
    saveDevice(m[1], d, touch);
    return out === undefined ? view(d) : out;
  };

  // registerDevice: body RegisterDevice {UUID, secret, browser, timezone, serialNo, ...}.
  function register(m, b, q, origin) {
    if (!b.UUID) throw new HttpError(400, 'UUID is required');
    let d = loadDevice(b.UUID);
    if (!d) {
      const now = new Date().toISOString();
      const code = pairingCode();
      d = saveDevice(b.UUID, {
        _id: crypto.randomBytes(12).toString('hex'), UUID: b.UUID, secret: b.secret || '',
        pairingCode: code, autoPairingUrl: `${origin}/pair/${code}`, accountId: '', deviceName: '', currentType: '',
        currentAssetId: '', currentPlaylistId: '', currentScheduleId: '', orientation: '0',
        accountStatus: true, tz: b.timezone || '', serialNo: b.serialNo || '', feature: {},
        tags: [], creationDate: now, registerInfo: b,
      });
    }
    return view(d);
  }

  // autoPairAndroid: body AutoPairData {cpuid, pairingCode}.
  function autoPair(m, b) {
    const code = String(b.code || b.pairingCode || '').toUpperCase();
    const cpuid = b.cpuid || b.code || '';
    const hit = allDevices().find(({ d }) => (code && String(d.pairingCode || '').toUpperCase() === code)
      || (cpuid && d.cpuid && String(d.cpuid).toLowerCase() === String(cpuid).toLowerCase()));
    if (!hit) throw new HttpError(404, 'Invalid pairing code');
    const d = hit.d;
    if (!d.accountId) d.accountId = 'local-account';
    if (!d.cpuid) d.cpuid = b.cpuid || b.deviceId || b.UUID || '';
    return view(saveDevice(hit.uuid, d));
  }

  // getDeviceByUUID -> DeviceRestV5 {lastUpdatedDate, flag, data}: flag false and no data when
  // the device has not changed since the lastUpdatedDate the app sends (query, or the socket's data).
  function getByUuid(m, b, q) {
    const d = loadDevice(m[1]);
    const since = q ? q.get('lastUpdatedDate') : b?.lastUpdatedDate;
    if (!d || (since && since === d.lastUpdatedDate)) return { lastUpdatedDate: d?.lastUpdatedDate || null, flag: false, data: null };
    return { lastUpdatedDate: d.lastUpdatedDate || null, flag: true, data: view(d) };
  }

  // Handlers shared by the REST paths and the socket's restapi[...] events: (m, body), m[1] = UUID.
  // updateHeartBeat: form lastHeartBeat, hdmiActive -> HeartBeatRes {UUID}. Does not change lastUpdatedDate.
  const heartBeat = withDevice((d, b, m) => {
    d.lastHeartBeat = b.lastHeartBeat || new Date().toISOString();
    if (b.hdmiActive !== undefined) d.hdmiActive = b.hdmiActive;
    return { UUID: m[1] };
  }, false);
  // updateDeviceInfo: DeviceInfo, full info, {pollingInterval, heartbeatInterval} or {volume}.
  const updateDeviceInfo = withDevice((d, b) => {
    const { timezone, volume, ...rest } = b;
    Object.assign(d, rest);
    if (timezone !== undefined) d.tz = timezone;
    if (volume !== undefined) d.feature = { ...d.feature, volume: Number(volume) };
  });
  // updateDeviceFeature: UpdateDeviceFeature merges into device.feature.
  const updateDeviceFeature = withDevice((d, b) => { d.feature = { ...d.feature, ...b }; });
  // rotateScreen: form orientation.
  const rotateScreen = withDevice((d, b) => { d.orientation = String(b.orientation ?? d.orientation ?? '0'); });
  const unpairDevice = withDevice((d) => { d.accountId = ''; });
  const assets = (id) => list('assets.json').filter((a) => a._id === id);
  const playlists = (id) => list('playlists.json').filter((p) => p._id === id);
  const scheduleItems = (id) => list('scheduleItems.json').filter((s) => s.scheduleId === id);

  // Socket events: restapi[<name>] (data, ack) of the socket's auth UUID, answered through the ack.
  const socketApi = {
    getDeviceByUUIDAndDate: (uuid, b) => getByUuid([, uuid], b),
    unpairDevice: (uuid) => unpairDevice([, uuid], {}),
    updateDeviceInfo: (uuid, b) => updateDeviceInfo([, uuid], b),
    updateDeviceFeature: (uuid, b) => updateDeviceFeature([, uuid], b),
    updateHeartBeat: (uuid, b) => heartBeat([, uuid], b),
    rotateScreen: (uuid, b) => rotateScreen([, uuid], b),
    // One event serves assets and playlists; nothing found answers null (the app then asks REST).
    findAssetById: (uuid, b) => assets(b._id)[0] || playlists(b._id)[0] || null,
    findScheduleItemsByIdAndDate: (uuid, b) => scheduleItems(b._id),
  };

  // Sends event to the sockets in room device/<uuid>; with withAck, waits up to 10 s for their
  // replies and answers {sockets, replies}.
  const emitToDevice = (uuid, event, payload, withAck = false) => {
    if (!io) return withAck ? Promise.resolve({ sockets: 0, replies: [] }) : undefined;
    const room = io.to(`device/${uuid}`);
    console.log(`socket emit ${event} to device/${uuid} ${JSON.stringify(payload)}`);
    if (!withAck) return room.emit(event, payload);
    return new Promise((resolve) => room.timeout(10000).emit(event, payload, (err, replies) => {
      console.log(`socket ack ${event} from device/${uuid} ${JSON.stringify(replies)}${err ? ' (' + err.message + ')' : ''}`);
      resolve({ sockets: io.sockets.adapter.rooms.get(`device/${uuid}`)?.size || 0, replies: replies || [] });
    }));
  };

  const routes = [
    ['POST', /^\/api\/v5\.0\/registerDevice$/, register],
    ['POST', /^\/api\/v5\.0\/autoPairAndroid$/, autoPair],
    ['GET', /^\/api\/v5\.0\/getDeviceByUUID\/([^/]+)(?:\/[^/]*)?$/, getByUuid],
    ['POST', /^\/api\/v5\.0\/updateHeartBeat\/([^/]+)$/, heartBeat],
    ['POST', /^\/api\/v5\.0\/updateDeviceInfo\/([^/]+)$/, updateDeviceInfo],
    ['POST', /^\/api\/v5\.0\/updateDeviceFeature\/([^/]+)$/, updateDeviceFeature],
    ['POST', /^\/api\/v5\.0\/rotateScreen\/([^/]+)$/, rotateScreen],
    ['POST', /^\/api\/v5\.0\/unpairDevice\/([^/]+)$/, unpairDevice],
    // provisionDevice: ProvisioningCfg {id}.
    ['POST', /^\/api\/v5\.0\/provisionDevice\/([^/]+)$/, withDevice((d, b) => { d.provisioningCfgId = b.id; })],
    // updateEsperMeta: EsperInfo {esperVersion, esperDeviceId}; answers the device (the app reads no field of EsperDeviceRes).
    ['POST', /^\/api\/v5\.0\/updateEsperMeta\/([^/]+)$/, withDevice((d, b) => { Object.assign(d, b); })],
    // appCfgs: List<DeviceConfig>, entries whose appType matches, or that have no appType. An entry that
    // names no REST domains or socket servers names this server, so the app stays on its port.
    // A URL in the data that starts with "/" (fileCdnURL, song paths) is answered on this server's address.
    ['GET', /^\/api\/v5\.0\/appCfgs\/([^/]+)$/, (m, b, q, origin) => list('appCfgs.json')
      .filter((c) => !c.appType || c.appType === m[1])
      .map((c) => ({ wsServers: [{ url: origin, wsPath: '/ws', weight: 1 }], ...c,
        serverConfig: { domains: [origin], ...c.serverConfig, ...(c.serverConfig?.fileCdnURL && { fileCdnURL: at(origin, c.serverConfig.fileCdnURL) }) } }))],
    // assets / playlists: a list with the one asset / playlist, or an empty list.
    ['GET', /^\/api\/assets\/([^/]+)$/, (m) => assets(m[1])],
    ['GET', /^\/api\/playlists\/([^/]+)$/, (m) => playlists(m[1])],
    // scheduleItems: List<ScheduleItem> of that schedule (by scheduleId); the time segment is ignored.
    ['GET', /^\/api\/v5\.0\/scheduleItems\/([^/]+)\/[^/]*$/, (m) => scheduleItems(m[1])],
    // background-music-playlist: BackgroundMusicAsset {assetId, lastUpdated, songs:[{path, metadata:{length}}]}.
    ['GET', /^\/api\/background-music-playlist\/from-asset\/([^/]+)$/, (m, b, q, origin) => {
      const music = list('music.json').find((a) => a.assetId === m[1]);
      if (!music) throw new HttpError(404, 'Background music not found');
      return { ...music, songs: (music.songs || []).map((song) => ({ ...song, path: at(origin, song.path) })) };
    }],
    // The device's auto pairing URL: opening it pairs the device with the local account.
    ['GET', /^\/pair\/([^/]+)$/, (m) => {
      const hit = allDevices().find(({ d }) => String(d.pairingCode || '').toUpperCase() === m[1].toUpperCase());
      if (!hit) throw new HttpError(404, 'Invalid pairing code');
      if (!hit.d.accountId) hit.d.accountId = 'local-account';
      saveDevice(hit.uuid, hit.d);
      emitToDevice(hit.uuid, 'restapi[deviceChange]', {});
      return view(hit.d);
    }],
    // Local control: merge fields into the device file (feature is merged one level deep).
    ['POST', /^\/control\/device\/([^/]+)$/, withDevice((d, b, m) => {
      const { feature, ...rest } = b;
      Object.assign(d, rest);
      if (feature) d.feature = { ...d.feature, ...feature };
      emitToDevice(m[1], 'restapi[deviceChange]', {});
    })],
    // Local control: restapi[assetChange] {_id} to the device (body {_id}).
    ['POST', /^\/control\/asset\/([^/]+)$/, (m, b) => {
      if (!b._id) throw new HttpError(400, '_id is required');
      emitToDevice(m[1], 'restapi[assetChange]', { _id: b._id });
      return { sent: 'restapi[assetChange]', _id: b._id };
    }],
    // Local control: one command {commandType, value, command} as restapi[commandExecution]
    // {cmds:[command]} with an ack; answers the device's ack replies. An object value (RS232's
    // {externalCom, data}) is sent as its JSON string, as the app reads it.
    ['POST', /^\/control\/command\/([^/]+)$/, (m, b) => {
      if (!b.commandType) throw new HttpError(400, 'commandType is required');
      const cmd = { ...b };
      if (cmd.value !== undefined && typeof cmd.value !== 'string') cmd.value = JSON.stringify(cmd.value);
      return emitToDevice(m[1], 'restapi[commandExecution]', { cmds: [cmd] }, true);
    }],
  ];

  function serveFile(name, res) {
    const root = file('files');
    const f = path.resolve(root, decodeURIComponent(name));
    if (!f.startsWith(root + path.sep) || !fs.existsSync(f) || !fs.statSync(f).isFile()) throw new HttpError(404, 'File not found');
    res.writeHead(200, { 'Content-Type': TYPES[path.extname(f).toLowerCase()] || 'application/octet-stream', 'Content-Length': fs.statSync(f).size });
    fs.createReadStream(f).pipe(res);
  }

  // Bodies: JSON, or form fields (the app sends Content-Type: application/json on form posts too).
  const parseBody = (text) => {
    if (!text.trim()) return {};
    try { return JSON.parse(text); } catch { return Object.fromEntries(new URLSearchParams(text)); }
  };

  const server = http.createServer((req, res) => {
    res.on('finish', () => console.log(`${new Date().toISOString()} ${req.method} ${req.url} ${res.statusCode}`));
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => {
      const send = (status, obj) => {
        const text = urlsAt(obj, `http://${req.headers.host}`);
        res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
        res.end(text);
      };
      try {
        const url = new URL(req.url, 'http://localhost');
        const p = url.pathname.replace(/\/+$/, '') || '/';
        if (req.method === 'GET' && p.startsWith('/files/')) return serveFile(p.slice(7), res);
        for (const [method, re, fn] of routes) {
          const m = re.exec(p);
          if (m && method === req.method) {
            // A handler may answer a promise (the command's ack replies).
            return Promise.resolve(fn(m, parseBody(Buffer.concat(chunks).toString('utf8')), url.searchParams, `http://${req.headers.host}`))
              .then((out) => send(200, out), fail);
          }
        }
        throw new HttpError(404, `No route for ${req.method} ${p}`);
      } catch (e) {
        fail(e);
      }
      function fail(e) {
        const status = e instanceof HttpError ? e.status : 500;
        if (status === 500) console.error(e);
        send(status, { error: status, message: e.message });
      }
    });
  });

  // socket.io 4 on path /ws. The handshake auth carries {UUID, Signature, Expires, AccessKeyId};
  // only UUID is needed. restapi[join]/[leave] take "type/id", a list of them, or the list's
  // "[a, b]" string form.
  const io = socket ? new SocketServer(server, { path: '/ws' }) : null;
  const rooms = (arg) => (Array.isArray(arg) ? arg : String(arg ?? '').replace(/^\[|\]$/g, '').split(','))
    .map((r) => String(r).trim()).filter(Boolean);
  if (io) {
    io.use((s, next) => (s.handshake.auth?.UUID ? next() : next(new Error('UUID is required'))));
    io.on('connection', (s) => {
      const uuid = s.handshake.auth.UUID;
      console.log(`socket connect ${uuid} ${s.id}`);
      s.on('disconnect', (reason) => console.log(`socket disconnect ${uuid} ${reason}`));
      s.on('restapi[join]', (arg) => rooms(arg).forEach((r) => { s.join(r); console.log(`socket ${uuid} joins ${r}`); }));
      s.on('restapi[leave]', (arg) => rooms(arg).forEach((r) => { s.leave(r); console.log(`socket ${uuid} leaves ${r}`); }));
      for (const [name, fn] of Object.entries(socketApi)) {
        s.on(`restapi[${name}]`, (...args) => {
          const ack = typeof args[args.length - 1] === 'function' ? args.pop() : () => {};
          let out = null;
          try { out = fn(uuid, args[0] || {}); } catch (e) { console.log(`socket restapi[${name}] ${uuid} failed: ${e.message}`); }
          console.log(`socket restapi[${name}] ${uuid} ${JSON.stringify(args[0] ?? null)} -> ack ${out === null ? 'null' : 'sent'}`);
          ack(JSON.parse(urlsAt(out, `http://${s.handshake.headers.host}`)));
        });
      }
    });
  }
  server.io = io;
  server.emitToDevice = emitToDevice;
  return server;
}

module.exports = { createServer };

if (require.main === module) {
  const port = Number(process.env.PORT || 8085);
  const dataDir = path.resolve(process.env.DATA || path.join(__dirname, 'data'));
  const socket = process.env.SOCKET !== 'off';
  createServer(dataDir, { socket }).listen(port, '127.0.0.1', function () {
    console.log(`stand-in content server on http://127.0.0.1:${this.address().port}, data ${dataDir}, socket.io ${socket ? 'on /ws' : 'off'}`);
  });
}
