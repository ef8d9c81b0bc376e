// Local backend for the app: the real Parse Server package with this project's config, plus stand-ins for the Notion API and the IP-location service; not the app's code.
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const string = require('./strings');

const appId = string('parse_api_key');
const clientKey = string('parse_client_key');
const masterKey = process.env.PARSE_MASTER_KEY || 'local-master-key';
const serverURL = 'http://localhost:1337/parse';
const databaseURI = process.env.DATABASE_URI || 'postgres://postgres@localhost:5433/parse';

// ---- PostgreSQL adapter that treats a field the class has no column for as absent (as Parse on MongoDB does),
// instead of failing the query ("column does not exist"): a constraint on it holds or fails as on an absent value.
const PostgresStorageAdapter = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter').default;
function holdsWhenAbsent(c) {
  if (c === null || typeof c !== 'object' || !Object.keys(c).some(k => k.startsWith('$'))) return c === null;
  return Object.entries(c).every(([op, v]) => op === '$options' || (op === '$ne' || op === '$nin' ? !(v === null || (Array.isArray(v) && v.includes(null)))
    : op === '$exists' ? !v : op === '$in' ? v.includes(null) : op === '$eq' ? v === null : false));
}
function prune(query, fields) { // the query without constraints on absent fields, or null when none can match
  const known = key => key.startsWith('_') || key.startsWith('$') || fields[key.split('.')[0]];
  const out = {};
  for (const [key, c] of Object.entries(query || {})) {
    if (key === '$or') {
      const alts = c.map(q => prune(q, fields)).filter(Boolean);
      if (!alts.length) return null;
      if (!alts.some(q => !Object.keys(q).length)) out.$or = alts;
    } else if (key === '$and') {
      const all = c.map(q => prune(q, fields));
      if (all.includes(null)) return null;
      out.$and = all;
    } else if (known(key)) out[key] = c;
    else if (!holdsWhenAbsent(c)) return null;
  }
  return out;
}
class LenientPostgresAdapter extends PostgresStorageAdapter {
  // The schema handed in may predate a field that another request has just added: where a constraint fails on a
  // field it lacks, the class's schema is read afresh.
  async current(className, schema, query) {
    return prune(query, (schema && schema.fields) || {}) ? schema : this.getClass(className).catch(() => schema);
  }
  async find(className, schema, query, options) {
    schema = await this.current(className, schema, query);
    const fields = (schema && schema.fields) || {};
    const q = prune(query, fields);
    if (!q) return Promise.resolve([]);
    const known = key => key.startsWith('_') || fields[key.split('.')[0]];
    const sort = options.sort && Object.fromEntries(Object.entries(options.sort).filter(([k]) => known(k)));
    const keys = options.keys && options.keys.filter(known);
    return super.find(className, schema, q, { ...options, sort, keys });
  }
  async count(className, schema, query, readPreference) { // exact, not PostgreSQL's row estimate for an empty query
    schema = await this.current(className, schema, query);
    const q = prune(query, (schema && schema.fields) || {});
    return q ? super.count(className, schema, q, readPreference, false) : Promise.resolve(0);
  }
}

// ---- Parse seed: every seed/*.json {className, objects} loaded with the master key while its class has no rows.
// A field {"__type": "File", "name": N} is the image seed/N, uploaded first (so the server serves it) and stored as that file.
async function uploadSeedFiles(dir, body, headers) {
  for (const [key, value] of Object.entries(body)) {
    if (!value || value.__type !== 'File' || value.url) continue;
    const upload = await fetch(`${serverURL}/files/${value.name}`, { method: 'POST', headers: { ...headers, 'Content-Type': 'image/png' }, body: fs.readFileSync(path.join(dir, value.name)) });
    body[key] = { __type: 'File', ...(await upload.json()) };
  }
}
async function loadSeeds() {
  const dir = path.join(__dirname, 'seed');
  const headers = { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' };
  for (const file of fs.existsSync(dir) ? fs.readdirSync(dir).filter(f => f.endsWith('.json')).sort() : []) {
    const { className, objects } = JSON.parse(fs.readFileSync(path.join(dir, file), 'utf8'));
    const existing = await (await fetch(`${serverURL}/classes/${className}?limit=1`, { headers })).json();
    if (existing.results && existing.results.length) continue;
    for (const body of objects) await uploadSeedFiles(dir, body, headers);
    for (let i = 0; i < objects.length; i += 50) {
      const requests = objects.slice(i, i + 50).map(body => ({ method: 'POST', path: `/parse/classes/${className}`, body }));
      const answers = await (await fetch(`${serverURL}/batch`, { method: 'POST', headers, body: JSON.stringify({ requests }) })).json();
      const failed = [].concat(answers).filter(a => !a.success);
      if (failed.length) console.error(`seed ${file}:`, JSON.stringify(failed[0]));
    }
    console.log(`seeded ${className} from ${file} (${objects.length} objects)`);
  }
}

// ---- Notion API stand-in: notion-data/<databaseId without dashes>.json = {database, pages}.
const plainId = id => String(id || '').replace(/-/g, '').toLowerCase();
function notionData() {
  const dir = path.join(__dirname, 'notion-data');
  const files = fs.existsSync(dir) ? fs.readdirSync(dir).filter(f => f.endsWith('.json')) : [];
  return files.map(f => ({ key: plainId(path.basename(f, '.json')), ...JSON.parse(fs.readFileSync(path.join(dir, f), 'utf8')) }));
}
const findDatabase = id => notionData().find(d => d.key === plainId(id) || plainId(d.database && d.database.id) === plainId(id));

// A page property as a comparable value: text, list of strings, boolean or number.
function propertyValue(prop) {
  if (!prop) return undefined;
  switch (prop.type) {
    case 'title': case 'rich_text': return (prop[prop.type] || []).map(t => t.plain_text ?? (t.text && t.text.content) ?? '').join('');
    case 'multi_select': return (prop.multi_select || []).map(o => o.name);
    case 'relation': return (prop.relation || []).map(r => plainId(r.id));
    case 'select': return prop.select ? prop.select.name : null;
    case 'people': return (prop.people || []).map(p => p.id);
    default: return prop[prop.type];
  }
}

function matches(page, filter) {
  if (!filter) return true;
  if (filter.and) return filter.and.every(f => matches(page, f));
  if (filter.or) return filter.or.some(f => matches(page, f));
  const kind = Object.keys(filter).find(k => k !== 'property' && k !== 'type');
  const [op, arg] = Object.entries(filter[kind] || {})[0] || [];
  let value = propertyValue((page.properties || {})[filter.property]);
  const isList = Array.isArray(value);
  const text = v => String(v ?? '').toLowerCase();
  const want = kind === 'relation' ? plainId(arg) : arg;
  const has = isList ? value.some(v => (kind === 'relation' ? v === want : text(v) === text(want)))
                     : text(value).includes(text(want));
  switch (op) {
    case 'contains': return has;
    case 'does_not_contain': return !has;
    case 'equals': return isList ? has : (typeof value === 'string' ? text(value) === text(want) : value === want);
    case 'does_not_equal': return isList ? !has : (typeof value === 'string' ? text(value) !== text(want) : value !== want);
    case 'starts_with': return text(value).startsWith(text(want));
    case 'ends_with': return text(value).endsWith(text(want));
    case 'is_empty': return value == null || value === '' || (isList && value.length === 0);
    case 'is_not_empty': return !(value == null || value === '' || (isList && value.length === 0));
    default: return true;
  }
}

const notion = express.Router();
notion.use(express.json());
notion.use((req, res, next) => {
  if (req.get('Authorization') !== `Bearer ${string('notion_token')}`) {
    return res.status(401).json({ object: 'error', status: 401, code: 'unauthorized', message: 'API token is invalid.' });
  }
  next();
});
const notFound = (res, id) => res.status(404).json({ object: 'error', status: 404, code: 'object_not_found', message: `Could not find object with ID: ${id}.` });
notion.post('/databases/:id/query', (req, res) => {
  const data = findDatabase(req.params.id);
  if (!data) return notFound(res, req.params.id);
  const results = (data.pages || []).filter(p => matches(p, req.body && req.body.filter));
  res.json({ object: 'list', results, has_more: false, next_cursor: null });
});
notion.get('/databases/:id', (req, res) => {
  const data = findDatabase(req.params.id);
  data ? res.json(data.database) : notFound(res, req.params.id);
});
notion.get('/pages/:id', (req, res) => {
  const page = notionData().flatMap(d => d.pages || []).find(p => plainId(p.id) === plainId(req.params.id));
  page ? res.json(page) : notFound(res, req.params.id);
});

// ---- IP-location stand-in: ip-api.com's /json shape for the caller's address, from a small table.
const localPlace = { lat: 30.2672, lon: -97.7431, city: 'Austin', regionName: 'Texas', region: 'TX', country: 'United States', countryCode: 'US', zip: '78701' };
const places = { '127.0.0.1': localPlace, '::1': localPlace, '::ffff:127.0.0.1': localPlace };
function ipLocation(req, res) {
  const ip = req.params.ip || req.socket.remoteAddress;
  const place = places[ip];
  res.json(place ? { status: 'success', ...place, query: ip } : { status: 'fail', message: 'reserved range', query: ip });
}

process.chdir(__dirname); // the files adapter writes under ./files
(async () => {
  const server = new ParseServer({
    databaseAdapter: new LenientPostgresAdapter({ uri: databaseURI }), appId, clientKey, masterKey, serverURL,
    cloud: path.join(__dirname, 'cloud/main.js'),
    filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'parse' }),
    allowClientClassCreation: true,
    // Users are publicly readable (profiles, posters, ban check by deviceId), as the app expects.
    enforcePrivateUsers: false,
    // Password-reset mail (forgot password) goes to the log instead of a mail server.
    appName: 'local app', publicServerURL: serverURL,
    emailAdapter: { sendMail: async mail => console.log(`mail to ${mail.to}: ${mail.subject}\n${mail.text}`) },
    liveQuery: { classNames: ['_User', 'post', 'comment', 'message', 'channel', 'FollowObject', 'Butterfly', 'JourneyCompletion', 'ProviderResource', 'Photos', 'Feeling', 'NotionPage'] },
  });
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  const http = app.listen(1337, () => console.log('Parse Server on http://localhost:1337/parse'));
  await ParseServer.createLiveQueryServer(http);

  await loadSeeds().catch(e => console.error('seed loading failed:', e));
  // Port 1338 opens last, so backend.sh (which waits for it) returns only once the seed is in.
  const standIns = express();
  standIns.use('/v1', notion);
  standIns.get(['/json', '/json/:ip'], ipLocation);
  standIns.listen(1338, () => console.log('Notion and IP-location stand-ins on http://localhost:1338'));
})().catch(e => { console.error(e); process.exit(1); });
