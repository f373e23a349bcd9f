{"application": [
  {"url": "com.example.flash.on.call", "image": "http://media.example/catalog/images/flash.png"},
  {"url": "com.example.gps.route.finder", "image": "http://media.example/catalog/images/gps.png"},
  {"url": "com.example.launcher.theme", "image": "http://media.example/catalog/images/theme.png"}
]}
