// The app's Parse server on this machine: parse-server on PostgreSQL, files on disk under files/.
// Seeds sample tabs, maps and ad settings when the classes are empty.
const fs = require('fs');
const zlib = require('zlib');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const appId = 'MineMapAppId'; // Utils.APP_ID
const serverURL = 'http://127.0.0.1:1337/parse';
const headers = { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': 'MineMapMasterKey' };

// A zip of stored (uncompressed) entries; names ending in / are folders.
function zip(entries) {
  const locals = [], centrals = [];
  let offset = 0;
  for (const [name, text] of entries) {
    const data = Buffer.from(text), nameBuf = Buffer.from(name), crc = zlib.crc32(data);
    const head = (sig, size) => {
      const b = Buffer.alloc(size);
      b.writeUInt32LE(sig, 0);
      return b;
    };
    const local = head(0x04034b50, 30);
    local.writeUInt16LE(10, 4);
    local.writeUInt32LE(crc, 14);
    local.writeUInt32LE(data.length, 18);
    local.writeUInt32LE(data.length, 22);
    local.writeUInt16LE(nameBuf.length, 26);
    const central = head(0x02014b50, 46);
    central.writeUInt16LE(10, 6);
    local.copy(central, 10, 8, 30);
    central.writeUInt32LE(offset, 42);
    locals.push(local, nameBuf, data);
    centrals.push(central, nameBuf);
    offset += 30 + nameBuf.length + data.length;
  }
  const dir = Buffer.concat(centrals), end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0);
  end.writeUInt16LE(entries.length, 8);
  end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(dir.length, 12);
  end.writeUInt32LE(offset, 16);
  return Buffer.concat([...locals, dir, end]);
}

async function rest(method, path, body, type = 'application/json') {
  const res = await fetch(serverURL + path, {
    method, headers: { ...headers, 'Content-Type': type },
    body: type === 'application/json' && body ? JSON.stringify(body) : body,
  });
  if (!res.ok) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

async function file(name, data, type) {
  const saved = await rest('POST', '/files/' + name, data, type);
  return { __type: 'File', name: saved.name, url: saved.url };
}

function world(folder, withFolderEntries) {
  const files = [[folder + '/level.dat', 'level of ' + folder], [folder + '/levelname.txt', folder],
    [folder + '/db/CURRENT', 'MANIFEST-000001\n']];
  // 'escape' adds an entry that would land outside the worlds folder.
  if (withFolderEntries === 'escape') files.push(['../' + folder + '.txt', 'outside the worlds folder']);
  return zip(withFolderEntries === true ? [[folder + '/', ''], [folder + '/db/', ''], ...files] : files);
}

async function seed() {
  // Not count=1: on Postgres an unfiltered count is pg_class's estimate, 0 until the table is analyzed.
  const { results } = await rest('GET', '/classes/Tab?limit=1');
  if (results.length > 0) return;
  for (const [Type, Name] of [[0, 'All'], [1, 'Adventure'], [2, 'Survival'], [3, 'Creation']]) {
    await rest('POST', '/classes/Tab', { Type, Name });
  }
  const icon = await file('icon.png', fs.readFileSync(__dirname + '/../src/main/res/drawable/ic_launcher.png'), 'image/png');
  const maps = [
    // Name, User, Type, Vote, Download, Ads, AdsClick, AdsPackage, Review, zip: folder entries, none, 'escape' or no zip (null)
    ['Sky Island', 'steve', 1, 12, 40, 0, 0, '', 1, true],
    ['Lost Temple', 'alex', 1, 5, 90, 0, 0, '', 1, false],
    ['Hidden Draft', 'steve', 1, 0, 500, 0, 0, '', -1, true],
    ['Cave Runner', 'notch', 2, 7, 15, 0, 0, '', 1, null],
    ['Block Craft Pro', 'sponsor', 2, 0, 0, 1, 7, 'com.example.blockcraft', 1, null],
    ['Red Castle', 'alex', 3, 3, 60, 0, 0, '', 1, 'escape'],
  ];
  for (const [Name, User, Type, Vote, Download, Ads, AdsClick, AdsPackage, Review, folders] of maps) {
    const slug = Name.replace(/ /g, '');
    const row = { Name, User, Type, Vote, Download, Ads, AdsClick, AdsPackage, Review, Icon: icon };
    row.Html = await file(slug + '.html', `<p><b>${Name}</b> by ${User}: a world to explore.</p>`, 'text/html');
    // Cave Runner's icon and Html name a file the server doesn't hold, so their fetches fail.
    if (Name === 'Cave Runner') row.Icon = row.Html = { __type: 'File', name: 'missing.html' };
    if (folders !== null) row.Zip = await file(slug + '.zip', world(slug, folders), 'application/zip');
    await rest('POST', '/classes/Map', row);
  }
  // Type 0 Admob, 1 StartApp, 2 Appnext, -1 MAX_COUNT_EVENT in Active.
  for (const [Type, Active, AppId, DevId] of [[0, 0, 'ca-app-pub-0000/1111', ''], [1, 1, '200000001', '100000001'],
    [2, 0, 'appnext-placement-1', ''], [-1, 3, '', '']]) {
    await rest('POST', '/classes/Ads', { Type, Active, AppId, DevId });
  }
}

ParseServer.startApp({
  appId,
  clientKey: 'MineMapClientKey', // Utils.CLIENT_KEY
  masterKey: headers['X-Parse-Master-Key'],
  databaseURI: 'postgres://minemap:minemap@127.0.0.1:5432/minemap',
  filesAdapter: new FSFilesAdapter(),
  serverURL,
  port: 1337,
  host: '127.0.0.1',
  mountPath: '/parse',
}).then(seed).then(() => console.log('Parse server ready')).catch(e => {
  console.error(e);
  process.exit(1);
});
