// Placeholder for MainActivity (src/main/java/com/brabetro/dono25/MainActivity.kt), which comes into
// the build with the app's start (issue 8); CarMediaService names it as its session activity. Delete
// this file when MainActivity.kt leaves the excludes of pom.xml.
package com.brabetro.dono25

class MainActivity : android.app.Activity()
