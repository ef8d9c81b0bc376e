// Cloud code of the local Parse Server: loginWithGoogleCredentials for the local Google sign-in stand-in's tokens.
const RestWrite = require('parse-server/lib/RestWrite');
const string = require('../strings');
const webClientId = string('google_auth_web_client');

// id_token = base64url(header) "." base64url(payload) "." (unsigned), issued by the local sign-in stand-in.
function decodeToken(idToken) {
  const parts = typeof idToken === 'string' ? idToken.split('.') : [];
  if (parts.length !== 3) return null;
  try {
    JSON.parse(Buffer.from(parts[0], 'base64url').toString('utf8'));
    return JSON.parse(Buffer.from(parts[1], 'base64url').toString('utf8'));
  } catch (e) {
    return null;
  }
}

Parse.Cloud.define('loginWithGoogleCredentials', async request => {
  const params = request.params;
  const claims = decodeToken(params.id_token);
  if (!claims || claims.iss !== 'local-google-sign-in' || claims.aud !== webClientId || !claims.sub || !claims.email) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'Invalid Google id_token');
  }
  let user = await new Parse.Query(Parse.User).equalTo('googleId', claims.sub).first({ useMasterKey: true });
  if (!user) {
    user = new Parse.User();
    user.set({ username: params.fallbackUsername, email: params.email || claims.email, googleId: claims.sub, googleSignIn: true });
    for (const key of ['phone', 'googleFirstName', 'googleLastName', 'googleProfilePic', 'googleDisplayName']) {
      if (params[key] != null) user.set(key, params[key]);
    }
    user.setPassword(require('crypto').randomBytes(24).toString('hex'));
    await user.save(null, { useMasterKey: true });
  }
  // A new session for that user, made the way Parse Server's own log-in makes one.
  const { sessionData, createSession } = RestWrite.createSession(request.config, {
    userId: user.id,
    createdWith: { action: 'login', authProvider: 'google' },
    installationId: request.installationId,
  });
  await createSession();
  return sessionData.sessionToken;
});
