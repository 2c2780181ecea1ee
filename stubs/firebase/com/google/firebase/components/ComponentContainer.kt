// Stand-in of Firebase components' ComponentContainer (Google Maven only): a marker here.
package com.google.firebase.components

interface ComponentContainer
