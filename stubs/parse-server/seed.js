// Loads a building file (default demo-building.json) into the local Parse server through its REST API.
// Every row is sent as a JSON body, so values never end up inside a query string or SQL text.
// Rows keep the objectIds of the file; the classes of the file are emptied first, so a seed can be rerun.
const fs = require('fs');
const path = require('path');

const server = process.env.PARSE_SERVER_URL || 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'ipsmap-demo',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'ipsmap-demo-master',
};

async function call(method, url, body, contentType = 'application/json') {
  const res = await fetch(server + url, {
    method,
    headers: { ...headers, 'Content-Type': contentType },
    body: body === undefined ? undefined : contentType === 'application/json' ? JSON.stringify(body) : body,
  });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${url}: ${JSON.stringify(json)}`);
  return json;
}

async function emptyClass(className) {
  for (;;) {
    const found = await call('GET', `/classes/${encodeURIComponent(className)}?limit=1000&keys=objectId`).catch(() => ({ results: [] }));
    if (found.results.length === 0) return;
    for (const row of found.results) await call('DELETE', `/classes/${encodeURIComponent(className)}/${encodeURIComponent(row.objectId)}`);
  }
}

// {"__file": {"name", "text"}} becomes an uploaded Parse file; {"__date": "ISO"} a Date;
// {"__daysAgo": n} a Date n days before now.
async function resolve(value) {
  if (Array.isArray(value)) return Promise.all(value.map(resolve));
  if (value && typeof value === 'object') {
    if (value.__file) {
      const file = await call('POST', `/files/${encodeURIComponent(value.__file.name)}`, value.__file.text, 'text/plain');
      return { __type: 'File', name: file.name, url: file.url };
    }
    if (value.__daysAgo !== undefined) return { __type: 'Date', iso: new Date(Date.now() - value.__daysAgo * 86400000).toISOString() };
    const out = {};
    for (const [k, v] of Object.entries(value)) out[k] = await resolve(v);
    return out;
  }
  return value;
}

async function main() {
  const file = path.resolve(__dirname, process.argv[2] || 'demo-building.json');
  const building = JSON.parse(fs.readFileSync(file, 'utf8'));
  for (const { className } of building.classes) await emptyClass(className);
  // rows first, then the relations between them
  for (const { className, rows } of building.classes) {
    for (const row of rows) {
      const { relations, ...fields } = row;
      await call('POST', `/classes/${encodeURIComponent(className)}`, await resolve(fields));
    }
  }
  for (const { className, rows } of building.classes) {
    for (const row of rows) {
      for (const [key, targets] of Object.entries(row.relations || {})) {
        const objects = targets.map((t) => ({ __type: 'Pointer', className: t.className, objectId: t.objectId }));
        await call('PUT', `/classes/${encodeURIComponent(className)}/${encodeURIComponent(row.objectId)}`, { [key]: { __op: 'AddRelation', objects } });
      }
    }
  }
  console.log(`seeded ${building.classes.map((c) => `${c.className}:${c.rows.length}`).join(' ')}`);
}

main().catch((e) => {
  console.error(e.message);
  process.exit(1);
});
