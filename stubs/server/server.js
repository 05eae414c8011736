'use strict';
// A plain stand-in for the content server. It is NOT the real content server: it only answers the
// REST paths the player calls (survey/E-network.md §0.1) from JSON files in a data folder that a
// user edits by hand, on localhost. Signatures (AccessKeyId, Signature, Expires) are accepted and
// not checked. Node's built-in http module only; socket.io (§0.2) is meant to be attached later to
// the same http.Server that createServer() returns.
//
//   PORT=8085 DATA=stubs/server/data node stubs/server/server.js
const http = require('node:http');
const fs = require('node:fs');
const path = require('node:path');
const crypto = require('node:crypto');

const CODE_CHARS = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
const TYPES = { '.json': 'application/json', '.html': 'text/html', '.txt': 'text/plain',
  '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif',
  '.webp': 'image/webp', '.svg': 'image/svg+xml', '.pdf': 'application/pdf', '.mp4': 'video/mp4',
  '.webm': 'video/webm', '.mp3': 'audio/mpeg', '.m4a': 'audio/mp4', '.ogg': 'audio/ogg' };

// Error bodies are {error: <HTTP status>, message}. The app reads `getErrorBody().error` as an int
// (001 MainViewModel.java:1119-1121), so the status number goes in `error`.
class HttpError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}

function createServer(dataDir) {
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
  const loadDevice = (uuid) => readJson(devFile(uuid), null);
  const saveDevice = (uuid, d, touch = true) => {
    if (touch) d.lastUpdatedDate = new Date().toISOString();
    fs.mkdirSync(file('devices'), { recursive: true });
    fs.writeFileSync(devFile(uuid), JSON.stringify(d, null, 2) + '\n');
    return d;
  };
  const allDevices = () => {
    if (!fs.existsSync(file('devices'))) return [];
    return fs.readdirSync(file('devices')).filter((f) => f.endsWith('.json'))
      .map((f) => ({ uuid: f.slice(0, -5), d: readJson(file('devices', f), {}) }));
  };
  // The device as sent: the assigned asset/playlist is filled in from the lists when the file has none.
  const view = (d) => {
    const out = { ...d };
    if (d.currentType === 'asset' && !out.asset) out.asset = list('assets.json').find((a) => a._id === d.currentAssetId);
    if (d.currentType === 'playlist' && !out.playlist) out.playlist = list('playlists.json').find((p) => p._id === d.currentPlaylistId);
    return out;
  };
  const pairingCode = () => Array.from({ length: 6 }, () => CODE_CHARS[crypto.randomInt(CODE_CHARS.length)]).join('');

  // Runs fn on the device named by the first path group, saves it, and answers fn's result or the device.
  const withDevice = (fn, touch = true) => (m, body) => {
    const d = loadDevice(m[1]);
    if (!d) throw new HttpError(404, 'Device not found');
    const out = fn(d, body || {}, m);
    saveDevice(m[1], d, touch);
    return out === undefined ? view(d) : out;
  };

  // #14 registerDevice: body RegisterDevice {UUID, secret, browser, timezone, serialNo, ...}.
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

  // #1 autoPairAndroid: AutoPairData's fields are unknown (AutoPairData.generate(deviceId, code)).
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

  // #12 getDeviceByUUID -> DeviceRestV5 {lastUpdatedDate, flag, data}.
  function getByUuid(m) {
    const d = loadDevice(m[1]);
    if (!d) return { lastUpdatedDate: null, flag: false, data: null };
    return { lastUpdatedDate: d.lastUpdatedDate || null, flag: true, data: view(d) };
  }

  const routes = [
    ['POST', /^\/api\/v5\.0\/registerDevice$/, register],
    ['POST', /^\/api\/v5\.0\/autoPairAndroid$/, autoPair],
    ['GET', /^\/api\/v5\.0\/getDeviceByUUID\/([^/]+)(?:\/[^/]*)?$/, getByUuid],
    // #6 form lastHeartBeat, hdmiActive -> HeartBeatRes {UUID}. Does not change lastUpdatedDate.
    ['POST', /^\/api\/v5\.0\/updateHeartBeat\/([^/]+)$/, withDevice((d, b, m) => {
      d.lastHeartBeat = b.lastHeartBeat || new Date().toISOString();
      if (b.hdmiActive !== undefined) d.hdmiActive = b.hdmiActive;
      return { UUID: m[1] };
    }, false)],
    // #9 DeviceInfo: full info, {pollingInterval, heartbeatInterval} or {volume}.
    ['POST', /^\/api\/v5\.0\/updateDeviceInfo\/([^/]+)$/, withDevice((d, b) => {
      const { timezone, volume, ...rest } = b;
      Object.assign(d, rest);
      if (timezone !== undefined) d.tz = timezone;
      if (volume !== undefined) d.feature = { ...d.feature, volume: Number(volume) };
    })],
    // #13 UpdateDeviceFeature merges into device.feature.
    ['POST', /^\/api\/v5\.0\/updateDeviceFeature\/([^/]+)$/, withDevice((d, b) => { d.feature = { ...d.feature, ...b }; })],
    // #2 form orientation.
    ['POST', /^\/api\/v5\.0\/rotateScreen\/([^/]+)$/, withDevice((d, b) => { d.orientation = String(b.orientation ?? d.orientation ?? '0'); })],
    ['POST', /^\/api\/v5\.0\/unpairDevice\/([^/]+)$/, withDevice((d) => { d.accountId = ''; })],
    // #10 ProvisioningCfg {id}.
    ['POST', /^\/api\/v5\.0\/provisionDevice\/([^/]+)$/, withDevice((d, b) => { d.provisioningCfgId = b.id; })],
    // #7 EsperInfo {esperVersion, esperDeviceId}; answers the device (EsperDeviceRes is unknown).
    ['POST', /^\/api\/v5\.0\/updateEsperMeta\/([^/]+)$/, withDevice((d, b) => { Object.assign(d, b); })],
    // #11 List<DeviceConfig>: entries whose appType matches, or that have no appType.
    ['GET', /^\/api\/v5\.0\/appCfgs\/([^/]+)$/, (m) => list('appCfgs.json').filter((c) => !c.appType || c.appType === m[1])],
    // #3 / #5: a list with the one asset / playlist, or an empty list.
    ['GET', /^\/api\/assets\/([^/]+)$/, (m) => list('assets.json').filter((a) => a._id === m[1])],
    ['GET', /^\/api\/playlists\/([^/]+)$/, (m) => list('playlists.json').filter((p) => p._id === m[1])],
    // #4 List<ScheduleItem> of that schedule (by scheduleId); the time segment is ignored.
    ['GET', /^\/api\/v5\.0\/scheduleItems\/([^/]+)\/[^/]*$/, (m) => list('scheduleItems.json').filter((s) => s.scheduleId === m[1])],
    // #15 BackgroundMusicAsset {assetId, lastUpdated, songs:[{path, metadata:{length}}]}.
    ['GET', /^\/api\/background-music-playlist\/from-asset\/([^/]+)$/, (m) => {
      const music = list('music.json').find((a) => a.assetId === m[1]);
      if (!music) throw new HttpError(404, 'Background music not found');
      return music;
    }],
    // The device's auto pairing URL: opening it pairs the device with the local account.
    ['GET', /^\/pair\/([^/]+)$/, (m) => {
      const hit = allDevices().find(({ d }) => String(d.pairingCode || '').toUpperCase() === m[1].toUpperCase());
      if (!hit) throw new HttpError(404, 'Invalid pairing code');
      if (!hit.d.accountId) hit.d.accountId = 'local-account';
      saveDevice(hit.uuid, hit.d);
      server.emitToDevice(hit.uuid, 'restapi[deviceChange]', {});
      return view(hit.d);
    }],
    // Local control: merge fields into the device file (feature is merged one level deep).
    ['POST', /^\/control\/device\/([^/]+)$/, withDevice((d, b, m) => {
      const { feature, ...rest } = b;
      Object.assign(d, rest);
      if (feature) d.feature = { ...d.feature, ...feature };
      // Socket events go here: a later issue attaches socket.io and emits e.g.
      // restapi[deviceChange] to the device's room through server.emitToDevice.
      server.emitToDevice(m[1], 'restapi[deviceChange]', {});
    })],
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
        const text = JSON.stringify(obj ?? null);
        res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
        res.end(text);
      };
      try {
        const url = new URL(req.url, 'http://localhost');
        const p = url.pathname.replace(/\/+$/, '') || '/';
        if (req.method === 'GET' && p.startsWith('/files/')) return serveFile(p.slice(7), res);
        for (const [method, re, fn] of routes) {
          const m = re.exec(p);
          if (m && method === req.method) return send(200, fn(m, parseBody(Buffer.concat(chunks).toString('utf8')), url.searchParams, `http://${req.headers.host}`));
        }
        throw new HttpError(404, `No route for ${req.method} ${p}`);
      } catch (e) {
        const status = e instanceof HttpError ? e.status : 500;
        if (status === 500) console.error(e);
        send(status, { error: status, message: e.message });
      }
    });
  });
  // Placeholder until socket.io is attached: (uuid, event, payload) => void.
  server.emitToDevice = () => {};
  return server;
}

module.exports = { createServer };

if (require.main === module) {
  const port = Number(process.env.PORT || 8085);
  const dataDir = path.resolve(process.env.DATA || path.join(__dirname, 'data'));
  createServer(dataDir).listen(port, '127.0.0.1', function () {
    console.log(`stand-in content server on http://127.0.0.1:${this.address().port}, data ${dataDir}`);
  });
}
