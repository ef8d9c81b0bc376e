// Reads the app's settings (res/values/strings.xml) so the backend and the app share one source of truth.
const fs = require('fs');
const path = require('path');
const xml = fs.readFileSync(path.join(__dirname, '../../src/main/res/values/strings.xml'), 'utf8');
const decode = s => s.replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&apos;|\\'/g, "'").replace(/&amp;/g, '&');
module.exports = name => {
  const m = xml.match(new RegExp(`<string name="${name}"[^>]*>([\\s\\S]*?)</string>`));
  if (!m) throw new Error(`string ${name} missing from strings.xml`);
  return decode(m[1].trim());
};
