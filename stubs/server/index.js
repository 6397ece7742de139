// Stand-in for the app's socket.io server, which cannot be had here. It relays the protocol of
// ../shared/DESIGN.md between cameras and viewers of the same account (rooms by userName), keeps
// nothing but who is online and who watches whom, and logs each event it relays.
const { Server } = require('socket.io');

const port = Number(process.env.PORT || 3000);
const io = new Server(port, { maxHttpBufferSize: 1e8 });
const cameras = new Map(); // androidId -> camera socket

function log(event, from, detail) {
  console.log(`${event} from ${from.data.role || '?'} ${from.data.androidId || from.data.userName || from.id}${detail ? ' ' + detail : ''}`);
}

function watchers(androidId) {
  return io.sockets.adapter.rooms.get('watch:' + androidId);
}

function stopWatching(viewer) {
  const androidId = viewer.data.watching;
  if (androidId === undefined) return;
  viewer.leave('watch:' + androidId);
  viewer.data.watching = undefined;
  const camera = cameras.get(androidId);
  if (camera && !watchers(androidId)) {
    camera.emit('stream-stop');
    log('stream-stop', viewer, 'to ' + androidId);
  }
}

io.on('connection', (socket) => {
  socket.data = {};

  socket.on('camera-online', (androidId, userName, cameraName) => {
    Object.assign(socket.data, { role: 'camera', androidId, userName, cameraName });
    cameras.set(androidId, socket);
    log('camera-online', socket, `${userName} "${cameraName}"`);
    if (watchers(androidId)) socket.emit('stream-start');
  });

  socket.on('viewer-online', (userName) => {
    Object.assign(socket.data, { role: 'viewer', userName });
    socket.join('viewers:' + userName);
    log('viewer-online', socket, userName);
  });

  socket.on('get-cameras', (userName) => {
    const own = [...cameras.values()].filter((c) => c.data.userName === userName);
    socket.emit('camera-list', own.map((c) => c.data.androidId), own.map((c) => c.data.cameraName));
    log('camera-list', socket, `${own.length} camera(s)`);
  });

  socket.on('stream-request', (androidId) => {
    const camera = cameras.get(androidId);
    if (!camera || camera.data.userName !== socket.data.userName) return;
    if (socket.data.watching !== androidId) stopWatching(socket);
    const first = !watchers(androidId);
    socket.join('watch:' + androidId);
    socket.data.watching = androidId;
    if (first) camera.emit('stream-start');
    log('stream-request', socket, androidId + (first ? ' (stream-start)' : ''));
  });

  for (const event of ['video-stream', 'resolution-list', 'audio-stream']) {
    socket.on(event, (...args) => {
      socket.to('watch:' + socket.data.androidId).emit(event, ...args);
      log(event, socket);
    });
  }

  socket.on('motion-detect', (...args) => {
    io.to('viewers:' + socket.data.userName).emit('motion-detect', ...args);
    log('motion-detect', socket);
  });

  for (const event of ['switch-camera', 'flash', 'resolution', 'frame-rate', 'mic', 'vibrate', 'ptt-audio']) {
    socket.on(event, (androidId, ...args) => {
      const camera = cameras.get(androidId);
      if (!camera || camera.data.userName !== socket.data.userName) return;
      camera.emit(event, ...args);
      log(event, socket, 'to ' + androidId);
    });
  }

  socket.on('popup-page', (...args) => {
    socket.broadcast.emit('popup-page', ...args);
    log('popup-page', socket);
  });

  socket.on('disconnect', () => {
    if (socket.data.role === 'camera' && cameras.get(socket.data.androidId) === socket) {
      cameras.delete(socket.data.androidId);
    }
    stopWatching(socket);
    log('disconnect', socket);
  });
});

console.log('server stand-in listening on port ' + port);
