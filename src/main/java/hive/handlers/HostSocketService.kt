package hive.handlers

typealias HostSocketService = HiveHandler
