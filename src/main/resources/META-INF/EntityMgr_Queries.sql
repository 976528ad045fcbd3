# Queries the Entity Manager runs on the operational database (see EntityMgr_Schema.sql)
GET_DEFAULT_LANGUAGE=SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = 'DefaultLanguage'
GET_DEFAULT_REGION=SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = 'DefaultRegion'
