package com.ixnovia.exchange;
