<?xml version="1.0" encoding="utf-8"?>
<config>
	<admobid update="0"></admobid>
</config>
