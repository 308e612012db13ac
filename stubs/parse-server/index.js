// Local Parse server for the indoor-map SDK: the real parse-server on PostgreSQL, both on 127.0.0.1.
// Settings come from the environment (defaults match src/main/res/values/sdkdata_settings.xml).
const path = require('path');
const express = require('express');
const { ParseServer, FileSystemAdapter } = require('parse-server');

const port = Number(process.env.PARSE_PORT || 1337);
const config = {
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/ipsmap',
  appId: process.env.PARSE_APP_ID || 'ipsmap-demo',
  clientKey: process.env.PARSE_CLIENT_KEY || 'ipsmap-demo-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'ipsmap-demo-master',
  masterKeyIps: ['127.0.0.1', '::1'],
  serverURL: `http://127.0.0.1:${port}/parse`,
  publicServerURL: `http://127.0.0.1:${port}/parse`,
  filesAdapter: new FileSystemAdapter({ filesSubDirectory: path.join(__dirname, 'data', 'files') }),
  cloud: path.join(__dirname, 'cloud.js'),
  allowCustomObjectId: true,
  allowClientClassCreation: true,
  enableInsecureAuthAdapters: false,
};

async function main() {
  const server = new ParseServer(config);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => console.log(`parse-server on http://127.0.0.1:${port}/parse`));
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
