// Stand-in for the trips web service (https://www.service-host.example/api/) that SolmefenRestApi
// posts to; the real service can't be had here. It serves POST /api/LoccoSend and /api/LoccoSync
// on this machine with the JSON the app sends, and answers as the app reads it: a quoted
// "Status=...;MessageType=...;Message=..." string.
//   LoccoSend: writes the month's report (each trip, total km) to OUTBOX_DIR/<Email>.txt.
//   LoccoSync: keeps the posted trips per Syncguid (a trip posted again replaces the old one).
// Usage: node stubs/solmefen-api.js PORT OUTBOX_DIR
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');

const [port, outbox] = process.argv.slice(2);
if (!port || !outbox) {
  console.error('usage: node stubs/solmefen-api.js PORT OUTBOX_DIR');
  process.exit(2);
}
fs.mkdirSync(outbox, { recursive: true });

const fieldNames = {
  CompanyName: 'naziv tvrtke',
  CompanyAddress: 'adresa tvrtke',
  CompanyUniqueIdentifier1: 'OIB tvrtke',
  Email: 'e-mail adresa',
  Syncguid: 'sinkronizacijski kod',
};
const syncedTrips = new Map(); // Syncguid -> Map(LoccoId -> trip)

function km(trip) {
  return Number(trip.EndKm) - Number(trip.StartKm);
}

function send(request) {
  const trips = request.LoccoTrips || [];
  const total = trips.reduce((sum, trip) => sum + km(trip), 0);
  const lines = [
    `Izvještaj o loko vožnji za ${request.Month}/${request.Year}`,
    `${request.CompanyName}, ${request.CompanyAddress}, OIB ${request.CompanyUniqueIdentifier1}`,
    '',
    ...trips.map((t) => `${t.StartDateTime} - ${t.EndDateTime}\t${t.VehicleName}\t${t.DriverName}\t${t.Relation}\t${t.Purpose}\t${km(t)} km`),
    '',
    `Ukupno vožnji: ${trips.length}, ukupno km: ${total}`,
  ];
  fs.writeFileSync(path.join(outbox, request.Email.replace(/[^\w.@-]/g, '_') + '.txt'), lines.join('\n') + '\n');
  return `Izvještaj za ${request.Month}/${request.Year} (vožnji: ${trips.length}, ${total} km) poslan na ${request.Email}`;
}

function sync(request) {
  const held = syncedTrips.get(request.Syncguid) || new Map();
  syncedTrips.set(request.Syncguid, held);
  const trips = request.LoccoTrips || [];
  trips.forEach((trip) => held.set(String(trip.LoccoId), trip));
  return `Primljeno vožnji: ${trips.length}, pohranjeno ukupno: ${held.size}`;
}

const routes = { '/api/LoccoSend': [send, 'Email'], '/api/LoccoSync': [sync, 'Syncguid'] };

function reply(response, status, message) {
  // ';', '=' and '"' separate the reply's parts for the app, so they can't stand in the message.
  const text = `Status=${status};MessageType=${status === 'OK' ? 'Info' : 'Error'};Message=${message.replace(/[;="]/g, ' ')}`;
  response.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
  response.end(JSON.stringify(text));
}

http.createServer((request, response) => {
  let body = '';
  request.setEncoding('utf8');
  request.on('data', (chunk) => { body += chunk; });
  request.on('end', () => {
    const route = routes[request.url];
    if (request.method !== 'POST' || !route) {
      response.writeHead(404);
      response.end();
      return;
    }
    let data;
    try {
      data = JSON.parse(body);
    } catch (e) {
      reply(response, 'Error', 'Neispravan zahtjev: ' + e.message);
      return;
    }
    const missing = ['CompanyName', 'CompanyAddress', 'CompanyUniqueIdentifier1', route[1]].filter((k) => !data[k]);
    if (missing.length > 0) {
      reply(response, 'Error', 'Nedostaje: ' + missing.map((k) => fieldNames[k]).join(', '));
      return;
    }
    const message = route[0](data);
    console.log(`${request.url}: ${message}`);
    reply(response, 'OK', message);
  });
}).listen(Number(port), '127.0.0.1', () => console.log(`listening on http://127.0.0.1:${port}/api/`));
