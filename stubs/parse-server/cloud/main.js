// Cloud code of the local Parse Server: loginWithGoogleCredentials for the local Google sign-in stand-in's tokens, and the
// fields the app reads but leaves to the server, derived from the messages and comments it saves.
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

const master = { useMasterKey: true };

// A sent message (not a typing signal) joins its channel's `messages` (ids); the chats list needs the channel to have some.
// (Fresh objects are written, not those the saved object points to, so its save's answer to the app stays as it was.)
const pointer = (className, object) => Parse.Object.fromJSON({ className, objectId: object.id });
Parse.Cloud.afterSave('message', async ({ object, original }) => {
  if (original || object.get('typing') || !object.get('channelObject')) return;
  const channel = pointer('channel', object.get('channelObject'));
  channel.addUnique('messages', object.id);
  await channel.save(null, master);
});

const commentedPost = comment => comment.get('post') ? new Parse.Query('post').equalTo('objectId', comment.get('post')).first(master) : null;

// A new comment: its author's lastCommentDate (top members); on its post the comment count, lastCommentDate, the first
// comment (whose author and text the notification cell shows) and the
// subscribed users (the post's `notify` ids and the author), whose notifications list shows the post; and a Butterfly
// from the author (sender, who gave support) to the post's author (receiver) when they are not the same.
Parse.Cloud.afterSave('comment', async ({ object, original }) => {
  if (original) return;
  const author = object.get('user') && pointer('_User', object.get('user')), authorId = object.get('creator');
  if (author) await author.save({ lastCommentDate: object.createdAt }, master);
  const post = await commentedPost(object);
  if (!post) return;
  post.increment('commentCount');
  post.set('lastCommentDate', object.createdAt);
  if (!post.get('firstComment')) post.set('firstComment', pointer('comment', object));
  const subscribers = [...new Set([...(post.get('notify') || []), authorId].filter(Boolean))];
  post.addAllUnique('subscribedUsers', subscribers.map(id => Parse.User.createWithoutData(id)));
  await post.save(null, master);
  const receiverId = post.get('creator');
  if (author && receiverId && receiverId !== authorId) {
    await new Parse.Object('Butterfly').save({ sender: author, senderId: authorId,
      receiver: Parse.User.createWithoutData(receiverId), receiverId, post }, master);
  }
});

Parse.Cloud.afterDelete('comment', async ({ object }) => {
  const post = await commentedPost(object);
  if (!post) return;
  post.increment('commentCount', -1);
  await post.save(null, master);
});
