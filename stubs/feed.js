// Stand-in for the sports feed server, which can't be had here. Serves the feed's JSON from a data
// file of matches, read and filtered on every request:
//   GET /api/live.json                  the running matches (non-empty time)
//   GET /api/schedule.json?date=Y-M-D   the matches starting on that day, in this server's time zone
//   GET /api/match?match_id=a,b         the matches with those ids
// Usage: node stubs/feed.js [port] [data file]
const http = require('http');
const fs = require('fs');

const port = Number(process.argv[2]) || 8089;
const file = process.argv[3] || __dirname + '/matches.json';
const pad = (n) => String(n).padStart(2, '0');
const day = (seconds) => {
  const d = new Date(Number(seconds) * 1000);
  return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate());
};

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const matches = JSON.parse(fs.readFileSync(file, 'utf8'));
  let answer;
  if (url.pathname === '/api/live.json') {
    answer = matches.filter((m) => m.time);
  } else if (url.pathname === '/api/schedule.json') {
    answer = matches.filter((m) => day(m.start_time) === url.searchParams.get('date'));
  } else if (url.pathname === '/api/match') {
    const ids = (url.searchParams.get('match_id') || '').split(',');
    answer = matches.filter((m) => ids.includes(String(m.match_id)));
  } else {
    res.writeHead(404);
    return res.end();
  }
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(answer));
}).listen(port, '127.0.0.1', () => console.log('feed on http://127.0.0.1:' + port + '/api/'));
