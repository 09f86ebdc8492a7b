// Stand-in for the high/low tide prediction SOAP services that SendRequest calls (the NOAA CO-OPS
// service and the test service at a fixed LAN address), which can't be reached here. Start the
// applet with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8090: this server answers whatever
// absolute URL the request line carries. The predictions come from the npm package neaps, which
// holds NOAA stations with their harmonic constituents. Station TEST_STATION_ID is answered with
// the predictions of Boston (NOAA 8443970).
import http from 'node:http';
import { findStation } from 'neaps';

const PORT = 8090;
const TEST_STATION = '8443970';
const NO_PREDICTIONS = 'No high low tide predictions available for the specified parameters';

const escapeXml = (text) => String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
const pad = (n) => String(n).padStart(2, '0');
const DAY = 86400000;
const startOfDay = (time) => time - (time % DAY);

function envelope(body) {
  return '<?xml version="1.0" encoding="utf-8"?>'
    + '<soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/">'
    + `<soapenv:Body>${body}</soapenv:Body></soapenv:Envelope>`;
}

function fault(text) {
  return envelope(`<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>${escapeXml(text)}</faultstring></soapenv:Fault>`);
}

// The text of the operation element's unqualified child `name`, or undefined.
function param(request, name) {
  const match = new RegExp(`<${name}(?:\\s[^>]*)?>([^<]*)</${name}>`).exec(request);
  return match ? match[1].trim() : undefined;
}

// Minutes east of GMT that timeZone is at instant date, e.g. -300 for GMT-05:00.
function utcOffsetMinutes(timeZone, date) {
  const name = new Intl.DateTimeFormat('en-US', { timeZone, timeZoneName: 'longOffset' })
    .formatToParts(date).find((part) => part.type === 'timeZoneName').value;
  const match = /GMT([+-])(\d\d):(\d\d)/.exec(name);
  return match ? (match[1] === '-' ? -1 : 1) * (Number(match[2]) * 60 + Number(match[3])) : 0;
}

// Local standard time: the zone's offset without daylight saving, the lesser of January's and July's.
function standardOffsetMinutes(timeZone, year) {
  return Math.min(utcOffsetMinutes(timeZone, new Date(Date.UTC(year, 0, 1))),
                  utcOffsetMinutes(timeZone, new Date(Date.UTC(year, 6, 1))));
}

// "yyyyMMdd" or "yyyyMMdd HH:mm" as the clock time it names, in milliseconds on a GMT scale.
function parseDate(name, text) {
  const match = /^(\d{4})(\d{2})(\d{2})(?: (\d{2}):(\d{2}))?$/.exec(text ?? '');
  if (!match) throw new Error(`${name} must be yyyyMMdd or yyyyMMdd HH:mm, not "${text}"`);
  const [year, month, day, hour, minute] = match.slice(1).map((part) => Number(part ?? 0));
  const time = Date.UTC(year, month - 1, day, hour, minute);
  const check = new Date(time);
  if (check.getUTCMonth() !== month - 1 || check.getUTCDate() !== day || hour > 23 || minute > 59)
    throw new Error(`${name} "${text}" is not a date`);
  return { time, hasTime: match[4] !== undefined };
}

function predictions(request) {
  const stationId = param(request, 'stationId');
  const units = { 0: 'feet', 1: 'meters' }[param(request, 'unit')];
  if (!units) throw new Error(`unit must be 0 (feet) or 1 (meters), not "${param(request, 'unit')}"`);
  const timeZone = param(request, 'timeZone');
  if (timeZone !== '0' && timeZone !== '1') throw new Error(`timeZone must be 0 (GMT) or 1 (local standard time), not "${timeZone}"`);
  const begin = parseDate('beginDate', param(request, 'beginDate'));
  const end = parseDate('endDate', param(request, 'endDate'));
  const until = end.time + (end.hasTime ? 60000 : DAY); // first minute after the range

  let station;
  try {
    station = findStation(stationId === 'TEST_STATION_ID' ? TEST_STATION : stationId);
  } catch (error) {
    throw new Error(`${NO_PREDICTIONS}: ${error.message}`);
  }
  const offset = timeZone === '1' ? standardOffsetMinutes(station.timezone, new Date(begin.time).getUTCFullYear()) * 60000 : 0;
  const { extremes } = station.getExtremesPrediction({
    start: new Date(begin.time - offset), end: new Date(until - offset),
    datum: param(request, 'datum'), units,
  });

  // One <data date> per day from beginDate through endDate, each with its tides in time order.
  const days = new Map();
  for (let day = startOfDay(begin.time); day < until; day += DAY) days.set(day, []);
  for (const extreme of extremes) {
    const local = Math.floor((extreme.time.getTime() + offset) / 60000) * 60000;
    if (local < begin.time || local >= until) continue;
    const at = new Date(local);
    days.get(startOfDay(local)).push(`<data><time>${pad(at.getUTCHours())}:${pad(at.getUTCMinutes())}</time>`
      + `<pred>${extreme.level.toFixed(3)}</pred><type>${extreme.high ? 'H' : 'L'}</type></data>`);
  }
  const data = [...days].map(([day, tides]) => {
    const date = new Date(day);
    return `<data date="${pad(date.getUTCMonth() + 1)}/${pad(date.getUTCDate())}/${date.getUTCFullYear()}">${tides.join('')}</data>`;
  }).join('');
  const namespace = /<(\w+):getHighLowTidePredictions\b[^>]*\sxmlns:\1="([^"]*)"/.exec(request)?.[2] ?? '';
  return envelope(`<hilo:getHighLowTidePredictionsResponse xmlns:hilo="${namespace}">`
    + `<HighLowValues>${data}</HighLowValues></hilo:getHighLowTidePredictionsResponse>`);
}

http.createServer((req, res) => {
  let request = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { request += chunk; });
  req.on('end', () => {
    let status = 200, answer;
    try {
      answer = predictions(request);
    } catch (error) {
      status = 500;
      answer = fault(error.message);
    }
    res.writeHead(status, { 'Content-Type': 'text/xml; charset=utf-8' });
    res.end(answer);
    console.log(`${req.method} ${req.url} ${param(request, 'stationId')} -> ${res.statusCode}`);
  });
}).listen(PORT, 'localhost', () => console.log(`tide service stand-in on http://localhost:${PORT}`));
